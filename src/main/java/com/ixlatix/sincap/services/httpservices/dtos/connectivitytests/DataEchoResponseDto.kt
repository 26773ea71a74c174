/*
 * Mirrors the echo request's JSON shape, so echoed values can be compared field by field, plus an
 * HTTP status that is kept out of the JSON.
 */
package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import java.time.ZonedDateTime

@JsonClass(generateAdapter = false)
data class DataEchoResponseDto (
    @Json(name = "intValue") val intValue: Int,
    @Json(name = "decimalValue") val decimalValue: BigDecimal,
    @Json(name = "dateTimeValue") val dateTimeValue: ZonedDateTime,
    @Json(name = "booleanValue") val booleanValue: Boolean,
    @Json(name = "stringValue") val stringValue: String,
    @Json(name = "listValue") val listValue: List<DataEchoResponseDto>? = null,
    @Transient var httpResponseCode: Int = -1
)
