/*
 * Pairs one idFormato with one idProducto; equality compares both ids.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class FormatoProductoDto(
  val idFormato: Int,
  val idProducto: Int
)
