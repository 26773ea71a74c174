package com.ixlatix.sincap.services.sync.syncmanager.valueobjects

/**
 * Resumen de una sincronización con los documentos que terminaron con error.
 */
data class ResumenSincronizacionValueObject(
    val documentosConError: List<DocumentoConError>
)
