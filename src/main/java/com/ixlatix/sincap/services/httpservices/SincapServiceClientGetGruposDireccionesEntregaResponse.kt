/*
 * Requests the delivery address groups using the request id and bearer token, and returns the
 * Retrofit response; an Exception is thrown when the client yields null.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.agenda.GruposDireccionesEntregaResponse
import retrofit2.Response

internal suspend fun getGruposDireccionesEntregaResponse(
    client: ISinCapService,
    requestId : String,
    bearerToken: String):  Response<GruposDireccionesEntregaResponse>{
    return client.getGruposDireccionesEntrega(requestId=requestId,authorization = bearerToken)
        ?: throw Exception("Respuesta nula??")

}
