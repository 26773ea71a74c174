package com.ixlatix.sincap.services.sync

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Schedules and cancels the periodic sync worker. Calls to start and stop are expected to
 * alternate.
 */
interface ISincronizarService : IStateControlledObject {
    /**
     * Inicia el servicio de sincronización programando el worker periódico
     *
     */
    suspend fun start(logSource: ILogSource)

    /**
     * Para el proceso programado por el worker
     *
     */
    suspend fun stop(logSource: ILogSource)
}
