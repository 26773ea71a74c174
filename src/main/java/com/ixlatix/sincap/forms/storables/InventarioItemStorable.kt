/*
 * Holds one stored inventory row as flat values and turns it back into an InventarioItem.
 * InventariosFormStorable calls toModel on each row of its value list.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.models.InventarioItem

data class InventarioItemStorable(
    val idDireccionEntrega: Int,
    val idProducto: Int,
    val cantidadExistente: Int,
    val cantidadTransito: Int,
    val cantidadCentroDistribucion: Int,
    val cantidadOrdenes: Int,
    val cantidad: Int,
    val descripcionProducto: String,
    val upc: String?
) {
    /**
     * Copies every field across by name, and a null upc is passed through unchanged.
     */
    fun toModel() = InventarioItem(
        idDireccionEntrega = idDireccionEntrega,
        idProducto = idProducto,
        upc = upc,
        cantidadExistente = cantidadExistente,
        cantidadTransito = cantidadTransito,
        cantidadCentroDistribucion = cantidadCentroDistribucion,
        cantidadOrdenes = cantidadOrdenes,
        cantidad = cantidad,
        descripcionProducto = descripcionProducto
    )
}
