/*
 * Calls ISinCapService.checkVersion with the request id and token, and returns its Retrofit
 * Response unchanged. A null result is thrown as a plain Exception.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.checkversion.CheckVersionResponse
import retrofit2.Response

suspend fun checkVersionCall(
    service: ISinCapService,
    requestId: String,
    token: String
): Response<CheckVersionResponse> {
    val response = service.checkVersion(
        requestId,
        token
    )

    if (response != null) {
        return response
    } else {
        throw Exception("Respuesta nula??")
    }
}
