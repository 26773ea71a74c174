package com.ixlatix.sincap.services.sync.syncmanager

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Interfaz del gestor central de sincronización de documentos.
 *
 * Permite que módulos se suscriban para participar en el proceso de sincronización.
 *
 * @see SincronizarManager Implementación Singleton
 */
interface ISincronizarManager : IStateControlledObject {

    /**
     * Suscribe un listener al gestor de sincronización.
     *
     * @param listener El listener que manejará las peticiones de sincronización
     * @param logSource Fuente de logging para la operación
     */
    fun subscribe(listener: ISincronizarRequestListener, logSource: ILogSource)

    /**
     * Desuscribe un listener del gestor de sincronización.
     *
     * @param listener El listener a desuscribir
     * @param logSource Fuente de logging para la operación
     */
    fun unsubscribe(listener: ISincronizarRequestListener, logSource: ILogSource)

    /**
     * Notifica a todos los suscriptores para que ejecuten sincronización.
     * Las sincronizaciones se ejecutan una tras otra.
     *
     * @param logSource Fuente de logging para la operación
     */
    suspend fun notifySubscribers(logSource: ILogSource)
}
