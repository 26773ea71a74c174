/*
 * Carries the single idRecepcion string of a CerrarRuta response.
 */
package com.ixlatix.sincap.services.httpservices.dtos.cerrarruta

data class CerrarRutaResponse(
    val idRecepcion: String
)
