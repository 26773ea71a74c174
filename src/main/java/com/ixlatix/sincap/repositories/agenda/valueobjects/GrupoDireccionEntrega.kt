/*
 * Stores a group of delivery addresses, with a mutable tipoSeleccion and an isCollapsed flag that
 * is false by default.
 */
package com.ixlatix.sincap.repositories.agenda.valueobjects

data class GrupoDireccionEntrega(
    val id: Int,
    val descripcion: String,
    val direccionesEntrega: List<AgendaDireccionEntrega>,
    var tipoSeleccion: TipoSeleccion,
    var isCollapsed: Boolean = false
)
