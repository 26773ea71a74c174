/*
 * Dates travel as plain strings in local and Utc pairs, and totalModelos is sent separately from
 * the modelos list.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita

import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto

data class SincronizarVisitaRequest(
	val id: String,
	val idRutaDia: Int,
	val idDireccionEntrega: Int,
	val fechaInicio: String,
	val fechaFin: String,
	val fechaInicioUtc: String,
	val fechaFinUtc: String,
	val modelos: List<FormModelDto>,
	val ubicacionTermino: GpsUbicacionDto,
	val totalModelos: Int
)
