/*
 * Keeps one process-wide manager holding a set of sync listeners, which subscribe and unsubscribe
 * add or remove. notifySubscribers runs each listener's sync in turn and sends its progress
 * messages to the verbose log.
 */
package com.ixlatix.sincap.services.sync.syncmanager

import com.ixlatix.sincap.services.log.logsource.ILogSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implementación Singleton del gestor de sincronización.
 */
class SincronizarManager private constructor() : ISincronizarManager {

    /**
     * Used as the name of the child log source in every method.
     */
    private val logSourceName = javaClass.simpleName

    // Set de listeners suscritos
    private val listeners = mutableSetOf<ISincronizarRequestListener>()
    
    /**
     * Starts true and is never set to false here.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    companion object {
        @Volatile
        private var INSTANCE: SincronizarManager? = null

        /**
         * Obtiene la instancia única (Singleton) del gestor.
         */
        fun getInstance(): SincronizarManager {
            // Reading the volatile field first avoids locking once the instance exists; the second
            // check inside the lock stops two threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SincronizarManager().also { INSTANCE = it }
            }
        }
    }

    override fun subscribe(listener: ISincronizarRequestListener, logSource: ILogSource) {
        logSource.createLogSource(logSourceName).information("Subscribing ISincronizarRequestListener")
        // Because this is a set, subscribing an equal listener twice keeps one entry.
        listeners.add(listener)
    }

    override fun unsubscribe(listener: ISincronizarRequestListener, logSource: ILogSource) {
        logSource.createLogSource(logSourceName).information("Unsubscribing ISincronizarRequestListener")
        listeners.remove(listener)
    }

    override suspend fun notifySubscribers(logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        log.information("Notificando subscriptores para sincronizar")
        
        // Each listener finishes before the next starts, so a thrown exception skips the remaining
        // listeners.
        listeners.forEach { listener ->
            listener.sincronizaDocumentosPendientes(
                progressCallback = { message ->
                    log.verbose("PROGRESS: $message")
                },
                logSource = log
            )
        }
    }
}
