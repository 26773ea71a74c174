/*
 * Calls the visit sync endpoint with the request, request id and token, and returns its Retrofit
 * Response, throwing a plain Exception when the call yields null.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizaVisitaResponse
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizarVisitaRequest
import retrofit2.Response

internal suspend fun ISinCapService.sincronizarVisitaResponse(request: SincronizarVisitaRequest, requestId: String, token: String): Response<SincronizaVisitaResponse> {
    val response = sincronizarVisita(request, requestId, token) ?: throw Exception("Respuesta nula??")
    return response
}
