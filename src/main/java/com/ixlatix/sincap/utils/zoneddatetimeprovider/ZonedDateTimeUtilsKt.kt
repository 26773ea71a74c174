/*
 * Extension functions that turn a ZonedDateTime into text, either with day-first patterns in the
 * value's own zone, as ISO in UTC, or with the shared ISO offset formatter.
 */
package com.ixlatix.sincap.utils.zoneddatetimeprovider

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

fun ZonedDateTime.formatDate(): String = this.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

fun ZonedDateTime.formatDateTime(): String = this.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"))

/**
 * The value is shifted to UTC first, so 10:00+02:00 is written as 08:00Z.
 */
fun ZonedDateTime.formatToUTCIsoDate(): String =
    this.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ISO_DATE_TIME)

fun ZonedDateTime.formatToServerLocaltime(): String =
    this.format(ZonedDateTimeUtils.formatter)
