/*
 * A document whose sync failed, with its error text.
 */
package com.ixlatix.sincap.services.sync.syncmanager.valueobjects

data class DocumentoConError(
    val id: String,
    val titulo: String,
    val error: String
)
