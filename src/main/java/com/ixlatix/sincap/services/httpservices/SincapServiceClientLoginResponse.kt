/*
 * Builds a LoginRequestDto from the user name, password and device id, then sends it with a
 * request id and no bearer token.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginRequestDto
import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import retrofit2.Response

internal suspend fun loginResponse(
    client: ISinCapService,
    userName: String, password : String, deviceId: String, requestId: String)
:Response<LoginResponseDto> {

    val loguinRequestDto = LoginRequestDto(
        userName= userName,
        password = password,
        deviceId = deviceId
    )
    // A null result raises a Throwable, not an Exception, so catch blocks for Exception do not
    // catch it.
    return client.login(
        request = loguinRequestDto,
        requestId=requestId
    ) ?: throw Throwable("Respuesta nula??")
}
