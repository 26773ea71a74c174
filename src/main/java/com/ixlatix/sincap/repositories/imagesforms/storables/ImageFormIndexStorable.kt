/*
 * Persisted index: optional last sync time plus every stored image status.
 */
package com.ixlatix.sincap.repositories.imagesforms.storables

import java.time.ZonedDateTime

data class ImageFormIndexStorable(
    val ultimaSincronizacion: ZonedDateTime?,
    val images: List<ImageStatusStorable>
)
