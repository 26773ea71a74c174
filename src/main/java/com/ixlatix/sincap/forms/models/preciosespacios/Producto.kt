package com.ixlatix.sincap.forms.models.preciosespacios

import com.ixlatix.sincap.forms.storables.preciosespacios.ProductoStorable

import java.math.BigDecimal

/**
 * Producto de precios y espacios
 */
data class Producto(
    val id: Int,
    val descripcion: String,
    val precioVentaMinimo: BigDecimal,
    val precioVentaMaximo: BigDecimal
) {
    /**
     * Converts the producto to a storable format
     */
    fun toStorable(): ProductoStorable = ProductoStorable(
        id = id,
        descripcion = descripcion,
        precioVentaMinimo = precioVentaMinimo,
        precioVentaMaximo = precioVentaMaximo
    )
}
