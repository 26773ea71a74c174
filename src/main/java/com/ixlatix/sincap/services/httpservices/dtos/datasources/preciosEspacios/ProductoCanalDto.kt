/*
 * Pairs one idCanal with one idProducto; equality compares both ids.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class ProductoCanalDto(
  val idCanal: Int,
  val idProducto: Int
)
