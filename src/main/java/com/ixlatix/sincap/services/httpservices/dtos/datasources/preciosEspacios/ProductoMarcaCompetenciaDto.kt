/*
 * Pairs one idProducto with one idMarcaCompetencia; equality compares both ids.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class ProductoMarcaCompetenciaDto(
  val idProducto: Int,
  val idMarcaCompetencia: Int
)
