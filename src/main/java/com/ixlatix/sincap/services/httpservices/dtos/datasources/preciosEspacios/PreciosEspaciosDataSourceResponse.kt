/*
 * Groups one marca with product and competitor-brand lists, plus Int id-pair lists relating
 * formats, channels, products and competitor brands.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class PreciosEspaciosDataSourceResponse(
  val marca: MarcaDto,
  val productos: List<ProductoPrecioDto>,
  val productosMarcaCompetencia: List<ProductoMarcaCompetenciaDto>,
  val marcasCompetencia: List<MarcaCompetenciaDto>,
  val formatosMarcaCompetencia: List<FormatoMarcaCompetenciaDto>,
  val formatosProductos: List<FormatoProductoDto>,
  val productosCanales: List<ProductoCanalDto>
)
