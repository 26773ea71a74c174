/*
 * Moshi-mapped request body for a data echo check: five scalar fields plus an optional list of
 * nested requests with the same shape.
 */
package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import java.time.ZonedDateTime

/**
 * With no generated adapter, Moshi needs a reflective adapter for this class, and also adapters
 * for BigDecimal and ZonedDateTime, which it lacks built in.
 */
@JsonClass(generateAdapter = false)
data class DataEchoRequestDto (
    @Json(name = "intValue") val intValue: Int,
    @Json(name = "decimalValue") val decimalValue: BigDecimal,
    @Json(name = "dateTimeValue") val dateTimeValue: ZonedDateTime,
    @Json(name = "booleanValue") val booleanValue: Boolean,
    @Json(name = "stringValue") val stringValue: String,
    @Json(name = "listValue") val listValue: List<DataEchoRequestDto>? = null
)
