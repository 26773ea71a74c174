/*
 * Bundles a list of ProductoInventarioDto and a list of InventarioDireccionEntregaDto.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario

data class InventarioDataSourceResponse(
  val productos: List<ProductoInventarioDto>,
  val inventarioDireccionEntrega: List<InventarioDireccionEntregaDto>,
)
