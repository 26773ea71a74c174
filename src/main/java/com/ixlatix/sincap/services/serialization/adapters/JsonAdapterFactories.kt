/*
 * Declares one factory per value type so Moshi finds the custom BigDecimal, LocalDate, LocalTime
 * and ZonedDateTime adapters.
 */
package com.ixlatix.sincap.services.serialization.adapters

import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime

/**
 * The constructor references pass the Moshi instance to their adapter, while the two lambdas
 * ignore it.
 */
class BigDecimalJsonAdapterFactory : SingleTypeJsonAdapterFactory(BigDecimal::class.java, { BigDecimalJsonAdapter() })
class LocalDateJsonAdapterFactory : SingleTypeJsonAdapterFactory(LocalDate::class.java, ::LocalDateJsonAdapter)
class LocalTimeJsonAdapterFactory : SingleTypeJsonAdapterFactory(LocalTime::class.java, ::LocalTimeJsonAdapter)
class ZonedDateTimeJsonAdapterFactory : SingleTypeJsonAdapterFactory(ZonedDateTime::class.java, { ZonedDateTimeJsonAdapter() })
