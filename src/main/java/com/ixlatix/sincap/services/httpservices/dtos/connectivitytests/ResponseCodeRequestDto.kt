/*
 * Carries a status code, error code and error message, which Moshi maps to JSON keys of the same
 * names.
 */
package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ResponseCodeRequestDto(
    @Json(name = "statusCode") val statusCode: Int,
    @Json(name = "errorCode") val errorCode: Int,
    @Json(name = "errorMessage") val errorMessage: String
)
