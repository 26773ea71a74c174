package com.ixlatix.sincap.services.httpservices.dtos.visita

/**
 * Formulario presentado en la sincronización de visita.
 */
data class FormModelDto(
	val id: String,
	val idJForm: String,
	val modelo: String,
	val modeloContext: String
)
