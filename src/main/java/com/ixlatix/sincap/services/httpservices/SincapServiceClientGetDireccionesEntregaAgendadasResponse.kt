/*
 * Fetches the scheduled delivery addresses for one date from the service client and returns the
 * raw Retrofit response.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionesEntregaAgendadasResponse
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import java.time.LocalDate
import retrofit2.Response

internal suspend fun getDireccionesEntregaAgendadasResponse(
    client: ISinCapService,
    fecha: LocalDate,
    requestId : String,
    bearerToken: String): Response<DireccionesEntregaAgendadasResponse>{

    // The service receives the date as text in the web-service format, not as a LocalDate.
    val fechaFormatada = LocalDateUtils.formatDateForWebService(fecha)

    // A null result from the client raises an Exception.
    return client.getDireccionesEntregaAgendadas(fecha= fechaFormatada, requestId=requestId,authorization = bearerToken)
        ?: throw Exception("Respuesta nula??")

}
