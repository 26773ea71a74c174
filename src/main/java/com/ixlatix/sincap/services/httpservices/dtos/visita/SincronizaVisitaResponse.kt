/*
 * Holds a single string field, idRecepcion, and nothing else.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita

data class SincronizaVisitaResponse(
	val idRecepcion: String
)
