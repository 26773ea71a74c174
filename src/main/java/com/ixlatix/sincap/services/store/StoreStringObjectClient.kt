/*
 * Stores plain text through StoreBaseClient: each String is written as UTF-8 bytes, kept in
 * "datafolder" with a ".txt" extension, and decoded back the same way. Reports itself as always
 * loaded, and one shared instance is handed out through getInstance.
 */
package com.ixlatix.sincap.services.store

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StoreStringObjectClient :
    StoreBaseClient<String>(
        dataFolder = "datafolder",
        extension = ".txt"
    ),
    IStoreStringObjectClient {

    override fun serializeData(data: String): ByteArray {
        return data.toByteArray(Charsets.UTF_8)
    }

    /**
     * Decodes with the same charset that serializeData uses, so text that was written comes back
     * as the same String.
     */
    override fun deserializeData(data: ByteArray): String {
        return String(data, Charsets.UTF_8)
    }

    /**
     * Each read builds a new flow that holds true, so callers never wait for a loading step.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    companion object {
        // For Singleton instantiation
        @Volatile private var INSTANCE: StoreStringObjectClient? = null

        // The unlocked read of the @Volatile field avoids locking once the instance exists. The
        // second check inside synchronized makes sure that racing threads build only one instance.
        fun getInstance() =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: StoreStringObjectClient().also { INSTANCE = it }
            }
    }
}
