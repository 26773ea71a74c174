/*
 * Minimal delivery-address record from the API, carrying only id and name, and convertible into
 * the agenda value object.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda

import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega

data class DireccionEntregaLimitedDto(
    val id: Int,
    val nombre: String
) {
    fun toValueObject(): AgendaDireccionEntrega {
        return AgendaDireccionEntrega(
            id, nombre
        )
    }
}
