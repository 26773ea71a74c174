/*
 * Calls ISinCapService.cerrarRuta with the request id, idRuta and token, and returns its Retrofit
 * Response as is. Only a null result becomes a plain Exception.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.CerrarRutaResponse
import retrofit2.Response

suspend fun cerrarRutaCall(
    service: ISinCapService,
    requestId: String,
    idRuta: Int,
    token: String
): Response<CerrarRutaResponse> {
    val response = service.cerrarRuta(
        requestId,
        idRuta,
        token
    )

    if (response != null) {
        return response
    } else {
        throw Exception("Respuesta nula??")
    }
}
