/*
 * Holds one brand's id and nombre; equality compares both fields.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios

data class MarcaDto(
  val id: Int,
  val nombre: String
)
