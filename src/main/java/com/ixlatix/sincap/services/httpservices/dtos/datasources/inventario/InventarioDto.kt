/*
 * Holds an idProducto together with four Int count fields, with no checks on their values.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario

data class InventarioDto(
  val idProducto: Int,
  val cantidadExistente: Int,
  val cantidadTrancito: Int,
  val cantidadCentroDistribucion: Int,
  val cantidadOrdenes: Int,
)
