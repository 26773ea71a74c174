/*
 * Passes the request, request id and token to ISinCapService.agendarDireccionesEntrega and returns
 * its Retrofit Response as is.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarRequest
import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarResponse
import retrofit2.Response

suspend fun agendarDireccionesEntregaCall(
    service: ISinCapService,
    request: AgendarRequest,
    requestId: String,
    token: String
): Response<AgendarResponse> {
    val response = service.agendarDireccionesEntrega(
        request,
        requestId,
        token
    )

    // Only a null result fails here; non-2xx responses still reach the caller for inspection.
    if (response != null) {
        return response
    } else {
        throw Exception("Respuesta nula??")
    }
}
