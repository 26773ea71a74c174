/*
 * Holds one product's inventory figures for a delivery address. toStorable copies all nine fields
 * into the storable form, and copyWithNewInventory changes only cantidad. Because it is a data
 * class, copies and equality are based on every field.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.forms.storables.InventarioItemStorable

data class InventarioItem(
    val idDireccionEntrega: Int,
    val idProducto: Int,
    val upc: String?,
    val cantidadExistente: Int,
    val cantidadTransito: Int,
    val cantidadCentroDistribucion: Int,
    val cantidadOrdenes: Int,
    val cantidad: Int,
    val descripcionProducto: String
){
    fun toStorable() = InventarioItemStorable(
        idDireccionEntrega = idDireccionEntrega,
        idProducto = idProducto,
        cantidadExistente = cantidadExistente,
        cantidadTransito = cantidadTransito,
        cantidadCentroDistribucion = cantidadCentroDistribucion,
        cantidadOrdenes = cantidadOrdenes,
        cantidad = cantidad,
        descripcionProducto = descripcionProducto,
        upc = upc
    )

    /**
     * Returns a new instance and leaves this one unchanged; for example, cantidad 4 with
     * newInventory 10 gives a copy with cantidad 10 and every other field the same.
     */
    fun copyWithNewInventory(newInventory: Int): InventarioItem {
        return this.copy(cantidad = newInventory)
    }
}
