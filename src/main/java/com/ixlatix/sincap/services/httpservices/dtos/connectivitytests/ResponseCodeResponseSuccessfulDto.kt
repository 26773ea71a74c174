/*
 * Holds a message, which defaults to empty when missing, and a mutable httpResponseCode, which
 * starts at -1.
 */
package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ResponseCodeResponseSuccessfulDto(
    @Json(name = "message") val message: String = "",
    var httpResponseCode: Int = -1
)
