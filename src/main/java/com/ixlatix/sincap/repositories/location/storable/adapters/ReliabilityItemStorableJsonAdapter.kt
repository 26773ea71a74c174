/*
 * Converts ReliabilityItemStorable to and from a JSON object with the keys date and isAvailable,
 * using a ZonedDateTime adapter and a Boolean adapter taken from Moshi. fromJson accepts the keys
 * in any order, skips unknown ones and requires both values. An explicit null throws
 * unexpectedNull at once, and a missing key throws missingProperty after the object closes. toJson
 * writes date first, then isAvailable.
 */
package com.ixlatix.sincap.repositories.location.storable.adapters

import com.ixlatix.sincap.repositories.location.storable.ReliabilityItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

class ReliabilityItemStorableJsonAdapter(moshi: Moshi) : JsonAdapter<ReliabilityItemStorable>() {

    /**
     * Positions 0 and 1 are the selectName results handled in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date", "isAvailable")

    /**
     * Dates are read and written by whatever ZonedDateTime adapter this Moshi instance has
     * registered.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, setOf<Annotation>(), "date")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, setOf<Annotation>(), "isAvailable")

    override fun toString(): String = "GeneratedJsonAdapter(ReliabilityItemStorable)"

    override fun fromJson(reader: JsonReader): ReliabilityItemStorable {
        reader.beginObject()

        var date: ZonedDateTime? = null
        var isAvailable: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> date = zonedDateTimeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("date", "date", reader)
                1 -> isAvailable = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isAvailable", "isAvailable", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Arguments are checked in the order written. For example, {"isAvailable":true} leaves
        // date null, so this throws missingProperty for date before isAvailable is looked at.
        return ReliabilityItemStorable(
            date = date ?: throw Util.missingProperty("date", "date", reader),
            isAvailable = isAvailable ?: throw Util.missingProperty(
                "isAvailable",
                "isAvailable",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReliabilityItemStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("date")
            zonedDateTimeAdapter.toJson(this, value_.date)
            name("isAvailable")
            booleanAdapter.toJson(this, value_.isAvailable)
            endObject()
        }
    }
}
