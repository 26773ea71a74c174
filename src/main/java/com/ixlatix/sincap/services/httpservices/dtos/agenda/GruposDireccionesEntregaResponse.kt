/*
 * Response body holding the list of delivery-address groups as GrupoDto.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda

data class GruposDireccionesEntregaResponse(
    val grupos: List<GrupoDto>
)
