/*
 * Groups a list of InventarioDto records under one integer idDireccionEntrega.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario

data class InventarioDireccionEntregaDto(
  val idDireccionEntrega: Int,
  val inventario: List<InventarioDto>,
)
