/*
 * Converts ReliabilityItemDto to and from JSON for Moshi, reading the three fields by name and
 * handing each value to adapters obtained from the supplied Moshi instance. Reading skips unknown
 * keys but rejects explicit nulls and missing fields. Writing refuses a null value and emits all
 * three fields in a fixed order.
 */
package com.ixlatix.sincap.repositories.location.dtos.adapters

import com.ixlatix.sincap.repositories.location.dtos.ReliabilityItemDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

/**
 * Moshi adapter for [ReliabilityItemDto].
 */
class ReliabilityItemDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReliabilityItemDto>() {

    companion object {
        /**
         * The order here sets the indices that selectName returns: 0 for fechaLocal, 1 for
         * fechaUtc and 2 for isAvailable.
         */
        private val DEFAULT_OPTIONS: JsonReader.Options =
            JsonReader.Options.of("fechaLocal", "fechaUtc", "isAvailable")
    }

    private val options: JsonReader.Options = DEFAULT_OPTIONS
    /**
     * One ZonedDateTime adapter serves both date fields.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "fechaLocal")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isAvailable")

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(")
            append("ReliabilityItemDto")
            append(')')
        }
    }

    /**
     * Nullable locals record which keys were seen; a duplicate key simply overwrites the earlier
     * value.
     */
    override fun fromJson(reader: JsonReader): ReliabilityItemDto {
        reader.beginObject()
        var fechaLocal: ZonedDateTime? = null
        var fechaUtc: ZonedDateTime? = null
        var isAvailable: Boolean? = null

        while (reader.hasNext()) {
            // A key outside the options gives -1, and both the name and its value are then skipped
            // so the loop can continue with the next key.
            when (reader.selectName(options)) {
                // A JSON null throws at once here, instead of leaving the field unset to fail
                // later as missing.
                0 -> fechaLocal = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fechaLocal", "fechaLocal", reader)
                1 -> fechaUtc = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fechaUtc", "fechaUtc", reader)
                2 -> isAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAvailable", "isAvailable", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Any field absent from the object throws a missing-property error; for example, an object
        // with only fechaLocal and isAvailable fails on fechaUtc.
        val result = ReliabilityItemDto(
            fechaLocal = fechaLocal ?: throw Util.missingProperty("fechaLocal", "fechaLocal", reader),
            fechaUtc = fechaUtc ?: throw Util.missingProperty("fechaUtc", "fechaUtc", reader),
            isAvailable = isAvailable ?: throw Util.missingProperty("isAvailable", "isAvailable", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: ReliabilityItemDto?) {
        // Null is rejected; per the message, wrapping the adapter with nullSafe() lets callers
        // write null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fechaLocal")
        zonedDateTimeAdapter.toJson(writer, value.fechaLocal)
        writer.name("fechaUtc")
        zonedDateTimeAdapter.toJson(writer, value.fechaUtc)
        writer.name("isAvailable")
        booleanAdapter.toJson(writer, value.isAvailable)
        writer.endObject()
    }
}
