/*
 * Holds one delivery address by id and nombre, with a mutable seleccionado flag that is false by
 * default.
 */
package com.ixlatix.sincap.repositories.agenda.valueobjects

data class AgendaDireccionEntrega(
    val id: Int,
    val nombre: String,
    var seleccionado : Boolean = false
)
