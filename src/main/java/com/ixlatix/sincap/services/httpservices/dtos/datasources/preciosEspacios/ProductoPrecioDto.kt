/*
 * Holds a product's id, descripcion and sale price range as exact BigDecimal values.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

import java.math.BigDecimal

data class ProductoPrecioDto(
  val id: Int,
  val descripcion: String,
  val precioVentaMinimo: BigDecimal,
  val precioVentaMaximo: BigDecimal
)
