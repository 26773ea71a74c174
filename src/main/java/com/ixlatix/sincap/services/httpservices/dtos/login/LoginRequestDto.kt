/*
 * Immutable login request body whose three string fields Moshi serializes under the same JSON key
 * names.
 */
package com.ixlatix.sincap.services.httpservices.dtos.login

import com.squareup.moshi.Json

data class LoginRequestDto(
    @Json(name = "userName") val userName: String,
    @Json(name = "password") val password: String,
    @Json(name = "deviceId") val deviceId: String,
)
