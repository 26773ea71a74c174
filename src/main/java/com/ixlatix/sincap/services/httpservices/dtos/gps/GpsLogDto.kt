/*
 * One GPS position with its timestamp, as zoned time and UTC text.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps

import java.time.ZonedDateTime

data class GpsLogDto(
    val fecha: ZonedDateTime,
    val fechaUtc: String,
    val ubicacion: GpsUbicacionDto
)
