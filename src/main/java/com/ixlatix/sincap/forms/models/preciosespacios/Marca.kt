/*
 * Describes a brand by id, name, anchor flag and product IDs (empty by default), and converts it
 * to a MarcaStorable with the same values.
 */
package com.ixlatix.sincap.forms.models.preciosespacios

import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaStorable

data class Marca (
    val id: Int,
    val nombre: String,

    val isAnchor: Boolean,
    val productos: List<Int> = emptyList(), // Product IDs
) {
    fun toStorable(): MarcaStorable {
        return MarcaStorable(
            id = id,
            nombre = nombre,
            isAnchor = isAnchor,
            productos = productos
        )
    }
}
