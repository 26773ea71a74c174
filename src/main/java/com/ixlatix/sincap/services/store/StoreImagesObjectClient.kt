/*
 * Keeps image bytes as .jpg files under "imagefolder", passing the byte array through unchanged in
 * both directions, and hands out one shared instance through getInstance.
 */
package com.ixlatix.sincap.services.store

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StoreImagesObjectClient : StoreBaseClient<ByteArray>
    ("imagefolder", ".jpg"), IStoreImagesObjectClient {

    override fun deserializeData(data: ByteArray) = data

    override fun serializeData(data: ByteArray) = data

    companion object {
        @Volatile
        private var instance: StoreImagesObjectClient? = null

        // Obtener la instancia única
        fun getInstance() : StoreImagesObjectClient {
            // Double-checked locking: the volatile field is read first without a lock, and only
            // when it is null is it checked again inside synchronized before an instance is built.
            return instance ?: synchronized(this) {
                instance ?: StoreImagesObjectClient().apply {
                    instance = this
                }
            }
        }
    }

    /**
     * The getter builds a new flow holding true on every access, so the state always reads as
     * loaded.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)


}
