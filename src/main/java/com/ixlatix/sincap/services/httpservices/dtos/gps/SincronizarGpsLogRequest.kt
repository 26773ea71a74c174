/*
 * Sends an identifier with a batch of GPS log entries.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps

data class SincronizarGpsLogRequest(
    val id: String,
    val coordenadas: List<GpsLogDto>
)
