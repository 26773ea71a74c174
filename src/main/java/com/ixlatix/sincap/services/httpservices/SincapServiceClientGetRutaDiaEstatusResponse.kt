/*
 * Gets the day-route status from the service client and returns its Retrofit response, or throws
 * an Exception if the client yields null.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import retrofit2.Response

internal suspend fun getRutaDiaEstatusResponse(
    client: ISinCapService,
    requestId: String,
    bearerToken: String
): Response<RutaDiaEstatusResponse>
        = client.getRutaDiaEstatus(requestId, bearerToken) ?: throw Exception("Respuesta nula??")
