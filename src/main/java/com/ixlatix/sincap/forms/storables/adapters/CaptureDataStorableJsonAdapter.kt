/*
 * Converts CaptureDataStorable objects to and from a JSON object with a required start and an
 * optional end time. Both properties go through ZonedDateTime adapters taken from the supplied
 * Moshi. Reading accepts the keys in any order and skips unknown ones; writing always emits start,
 * then end.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.CaptureDataStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

/**
 * Moshi JSON adapter for CaptureDataStorable.
 */
class CaptureDataStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CaptureDataStorable>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "start",
        "end",
    )

    /**
     * Moshi has no built-in ZonedDateTime support, so the given instance must already provide an
     * adapter for it, or construction fails.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(
        ZonedDateTime::class.java,
        emptySet(),
        "start",
    )
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(
        ZonedDateTime::class.java,
        emptySet(),
        "end",
    )

    /**
     * The capacity of 41 is 21 prefix characters, plus 19 for the class name, plus 1 for the
     * parenthesis.
     */
    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("CaptureDataStorable").append(')')
        }

    /**
     * If start holds JSON null, unexpectedNull is thrown at once; if start is absent,
     * missingProperty is thrown after endObject. A missing or null end simply leaves end null.
     */
    override fun fromJson(reader: JsonReader): CaptureDataStorable {
        var start: ZonedDateTime? = null
        var end: ZonedDateTime? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    start = zonedDateTimeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("start", "start", reader)
                1 -> end = nullableZonedDateTimeAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CaptureDataStorable(
            start = start ?: throw Util.missingProperty("start", "start", reader),
            end = end,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CaptureDataStorable?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        zonedDateTimeAdapter.toJson(writer, value_.start)
        writer.name("end")
        nullableZonedDateTimeAdapter.toJson(writer, value_.end)
        writer.endObject()
    }
}
