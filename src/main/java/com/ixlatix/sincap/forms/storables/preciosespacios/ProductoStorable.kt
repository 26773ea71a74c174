/*
 * Holds one stored product's id, description and minimum and maximum sale prices, and toModel
 * passes them unchanged into a Producto.
 */
package com.ixlatix.sincap.forms.storables.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import java.math.BigDecimal

data class ProductoStorable(
  val id: Int,
  val descripcion: String,
  val precioVentaMinimo: BigDecimal,
  val precioVentaMaximo: BigDecimal
) {
  fun toModel() = Producto(
    id = id,
    descripcion = descripcion,
    precioVentaMinimo = precioVentaMinimo,
    precioVentaMaximo = precioVentaMaximo
  )
}
