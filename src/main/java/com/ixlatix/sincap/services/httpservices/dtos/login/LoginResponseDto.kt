/*
 * Login response body from the server, plus a derived value for the authorization header.
 */
package com.ixlatix.sincap.services.httpservices.dtos.login

import com.squareup.moshi.Json

data class LoginResponseDto(
    @Json(name = "token") val token: String,
    @Json(name = "expiresInSeconds") val expiresInSeconds: Long,
    @Json(name = "tokenType") val tokenType: String,
) {
    /**
     * Joins type and token with a single space, so tokenType "Bearer" and token "abc" give "Bearer
     * abc". It is recomputed on each read.
     */
    val tokenForHeader: String
        get() = "$tokenType $token"
}
