/*
 * Holds one product; id and descripcion are required, while upc may be null.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario

data class ProductoInventarioDto(
  val id: Int,
  val descripcion: String,
  val upc: String?, // Universal Product Code
)
