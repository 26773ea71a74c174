/*
 * Fetches the day route from the service client with a request id and bearer token, and throws an
 * Exception when the client returns null.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import retrofit2.Response

internal suspend fun getRutaDiaResponse(
    client: ISinCapService,
    requestId: String,
    bearerToken: String
):Response<RutaDiaResponse>
        = client.getRutaDia(requestId, bearerToken) ?: throw Exception("Respuesta nula??")
