package com.ixlatix.sincap.services.sync.syncmanager

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.DocumentoPendienteSincronizar
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.ResumenSincronizacionValueObject

/**
 * Interfaz que deben implementar todos los módulos que deseen participar en la sincronización.
 */
interface ISincronizarRequestListener {

    /**
     * Sincroniza los documentos pendientes, informando del progreso mediante [progressCallback].
     * Retorna un resumen con los documentos que terminaron con error.
     */
    suspend fun sincronizaDocumentosPendientes(
        progressCallback: (String) -> Unit,
        logSource: ILogSource
    ): ResumenSincronizacionValueObject

    /**
     * Obtiene la lista de documentos que aún requieren sincronización.
     */
    fun obtenerDocumentosPendientes(logSource: ILogSource): List<DocumentoPendienteSincronizar>
}
