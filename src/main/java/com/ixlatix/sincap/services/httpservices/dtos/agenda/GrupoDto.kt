/*
 * API group of delivery addresses; converting it maps each address to its value object and starts
 * the group with selection type ninguno.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda

import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.TipoSeleccion

data class GrupoDto(
    val id: Int,
    val descripcion: String,
    val direccionesEntrega: List<DireccionEntregaLimitedDto>
){
    fun toValueObject(): GrupoDireccionEntrega {
        return GrupoDireccionEntrega(
            id,
            descripcion,
            direccionesEntrega.map { it.toValueObject() },
            TipoSeleccion.ninguno
        )
    }
}
