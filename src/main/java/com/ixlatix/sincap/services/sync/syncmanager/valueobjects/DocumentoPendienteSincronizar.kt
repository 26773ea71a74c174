package com.ixlatix.sincap.services.sync.syncmanager.valueobjects

/**
 * Objeto de valor que representa un documento que requiere sincronización.
 */
data class DocumentoPendienteSincronizar(
    val id: String,
    val titulo: String
)
