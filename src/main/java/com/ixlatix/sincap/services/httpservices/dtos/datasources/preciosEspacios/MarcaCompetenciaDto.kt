/*
 * Holds a competitor brand's id, its nombre and the comercial flag.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class MarcaCompetenciaDto(
  val id: Int,
  val nombre: String,
  val comercial: Boolean
)
