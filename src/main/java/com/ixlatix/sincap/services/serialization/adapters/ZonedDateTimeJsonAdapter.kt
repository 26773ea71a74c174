/*
 * Moshi adapter that converts between ZonedDateTime and JSON strings using the shared
 * ZonedDateTimeUtils.formatter in both directions, with null passed through. The companion offers
 * the same conversion for callers that work with plain strings outside Moshi.
 */
package com.ixlatix.sincap.services.serialization.adapters

import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.io.IOException
import java.time.ZonedDateTime

class ZonedDateTimeJsonAdapter : JsonAdapter<ZonedDateTime?>() {
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ZonedDateTime? = when (reader.peek()) {
        JsonReader.Token.NULL -> {
            reader.nextNull<ZonedDateTime>()
            null
        }
        // Only string tokens are accepted; text that does not match the formatter makes
        // ZonedDateTime.parse throw DateTimeParseException rather than JsonDataException.
        JsonReader.Token.STRING -> ZonedDateTime.parse(reader.nextString(), ZonedDateTimeUtils.formatter)
        else -> throw JsonDataException("Expected string but was ${reader.peek()} at path ${reader.path}")
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ZonedDateTime?) {
        value?.let { writer.value(it.format(ZonedDateTimeUtils.formatter)) } ?: writer.nullValue()
    }

    companion object {
        fun fromJsonStatic(value: String): ZonedDateTime {
            return ZonedDateTime.parse(value, ZonedDateTimeUtils.formatter)
        }

        fun toJsonStatic(value: ZonedDateTime): String {
            return value.format(ZonedDateTimeUtils.formatter)
        }
    }
}
