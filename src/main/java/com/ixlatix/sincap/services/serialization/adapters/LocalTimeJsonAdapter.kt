/*
 * Moshi adapter that reads a LocalTime from a JSON string holding either a full date-time or a
 * bare time, with or without offset, and writes it as an ISO local time. The date part of any
 * date-time input is discarded, and the offset is not converted to a zone; it only decides whether
 * the shift below applies.
 */
package com.ixlatix.sincap.services.serialization.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

class LocalTimeJsonAdapter(moshi: Moshi) : JsonAdapter<LocalTime>() {
    private val isoLocalTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME
    private val isoOffsetTimeFormatter = DateTimeFormatter.ISO_OFFSET_TIME
    private val isoLocalDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
    private val isoOffsetDateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

    @FromJson
    override fun fromJson(reader: JsonReader): LocalTime? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        val dateString = reader.nextString()

        return try {
            val offsetDateTime = OffsetDateTime.parse(dateString, isoOffsetDateTimeFormatter)
            // A zero offset triggers a fixed six-hour subtraction: an input ending in T14:30:00Z
            // yields 08:30, while one ending in T14:30:00-06:00 keeps its written 14:30.
            if (offsetDateTime.offset.totalSeconds == 0) {
                offsetDateTime.minusHours(6).toLocalTime()
            } else {
                offsetDateTime.toLocalTime()
            }
        } catch (e: Exception) {
            // Fallbacks run from date-time without offset, to time with offset, to plain time; if
            // none parses, a JsonDataException names the raw text.
            try {
                LocalDateTime.parse(dateString, isoLocalDateTimeFormatter).toLocalTime()
            } catch (e: Exception) {
                try {
                    LocalTime.parse(dateString, isoOffsetTimeFormatter)
                } catch (e: Exception) {
                    try {
                        LocalTime.parse(dateString, isoLocalTimeFormatter)
                    } catch (e: Exception) {
                        throw JsonDataException("Invalid date or time format: $dateString")
                    }
                }
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: LocalTime?) {
        when (value) {
            null -> writer.nullValue()
            else -> writer.value(value.format(isoLocalTimeFormatter))
        }
    }
}
