/*
 * Caches one string-object store service per store object type and builds each one on first
 * request from the shared store folder, a JSON adapter and a client. The factory is a process-wide
 * singleton, and resetInstance swaps in an empty map so that later requests build new services.
 */
package com.ixlatix.sincap.services.store

import com.squareup.moshi.JsonAdapter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StoreStringObjectServiceFactory private constructor(
    private val storeUtils: IStoreUtils
) : IStoreStringObjectServiceFactory {

    companion object {

        @Volatile
        private var INSTANCE: IStoreStringObjectServiceFactory? = null

        fun getInstance(
            storeUtils: IStoreUtils
        ): IStoreStringObjectServiceFactory =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two factories; later calls ignore their storeUtils argument.
                INSTANCE ?: StoreStringObjectServiceFactory(storeUtils).also { INSTANCE = it }
            }
    }

    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    @Volatile
    private var instances =
        mutableMapOf<String, IStoreStringObjectService<*>>()

    override fun <T> getInstance(
        type: StoreObjectType,
        jsonAdapter: JsonAdapter<T>,
        storeJsonObjectClient: IStoreStringObjectClient
    ): IStoreStringObjectService<T> =
        instances.getOrPut(type.type) {
            StoreStringObjectService(
                type,
                storeUtils.storeFolder,
                jsonAdapter,
                storeJsonObjectClient
            )
        } as IStoreStringObjectService<T>

    fun resetInstance() {
        instances =
            mutableMapOf()
    }
}
