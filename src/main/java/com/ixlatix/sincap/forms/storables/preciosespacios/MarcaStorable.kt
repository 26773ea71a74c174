/*
 * Stored marca that maps field by field into a Marca, with the associated product ids defaulting
 * to an empty list.
 */
package com.ixlatix.sincap.forms.storables.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.Marca

data class MarcaStorable(
    val id: Int,
    val nombre: String,
    val isAnchor: Boolean,
    val productos: List<Int> = emptyList() // IDs de los productos asociados
) {
    fun toModel(): Marca = Marca(id, nombre, isAnchor, productos)
}
