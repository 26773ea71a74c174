/*
 * Wraps the GPS-log sync call so callers get a non-null Retrofit Response; a null result becomes a
 * plain Exception.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogRequest
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogResponse
import retrofit2.Response

internal suspend fun ISinCapService.sincronizarGpsResponse(
    request: SincronizarGpsLogRequest,
    requestId: String,
    token: String
): Response<SincronizarGpsLogResponse> {
    val response =
        sincronizarGps(
            request,
            requestId,
            token
        ) ?: throw Exception("Respuesta nula??")
    return response
}
