/*
 * Response to a GPS sync, returning only a reception identifier.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps

data class SincronizarGpsLogResponse(
    val idRecepcion: String
)
