/*
 * Snapshot of sync state: pending documents, the last sync time or null, and a flag for failure
 * while fetching documents.
 */
package com.ixlatix.sincap.viewmodels.terminarruta.valueobjects

import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.DocumentoPendienteSincronizar
import java.time.ZonedDateTime
import java.util.UUID

data class EstadoSincronizacion(
    val id: String = UUID.randomUUID().toString(),
    val documentos: List<DocumentoPendienteSincronizar>,
    val ultimaSincronizacionTick: ZonedDateTime?,
    val errorWhileGettingDocumentsToSync: Boolean = false
)
