/*
 * Pairs one idFormato with one idMarcaCompetencia; equality compares both ids.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class FormatoMarcaCompetenciaDto(
  val idFormato: Int,
  val idMarcaCompetencia: Int
)
