/*
 * Moshi adapter that turns a JSON string into a LocalDate by trying four formats in turn, and
 * writes dates in compact yyyyMMdd form, with null passed through. Reading is lenient but writing
 * is fixed, so a value read from a full ISO timestamp goes back out as eight digits only.
 */
package com.ixlatix.sincap.services.serialization.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class LocalDateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalDate>() {
    private val isoOffsetFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
    private val isoLocalDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
    private val isoLocalDateFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    private val compactDateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

    override fun fromJson(reader: JsonReader): LocalDate? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        val dateString = reader.nextString()

        // Formats are tried from most to least detailed and the first that parses wins; only the
        // date part is kept, so any time or offset in the input is dropped rather than converted.
        return try {
            LocalDate.parse(dateString, isoOffsetFormatter)
        } catch (e: Exception) {
            try {
                LocalDate.parse(dateString, isoLocalDateTimeFormatter)
            } catch (e: Exception) {
                try {
                    LocalDate.parse(dateString, isoLocalDateFormatter)
                } catch (e: Exception) {
                    try {
                        LocalDate.parse(dateString, compactDateFormatter)
                    } catch (e: Exception) {
                        throw JsonDataException("Invalid date format: $dateString")
                    }
                }
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: LocalDate?) {
        when (value) {
            null -> writer.nullValue()
            else -> writer.value(value.format(compactDateFormatter))
        }
    }
}
