/*
 * Converts AgendarResponse to and from a JSON object with one string key, message, using the
 * String adapter from the Moshi instance. Reading ignores every other key and requires message to
 * be present and non-null. Writing emits only that key.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AgendarResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AgendarResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "message")

    override fun fromJson(reader: JsonReader): AgendarResponse {
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("message", "message", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A body such as {}, or one with only unknown keys, reaches this point with message still
        // null and fails with a missing-property error.
        return AgendarResponse(
            message = message ?: throw Util.missingProperty("message", "message",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AgendarResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    /**
     * Capacity 37 is the exact length of the result: 21 characters for the prefix, 15 for
     * AgendarResponse and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("AgendarResponse").append(')') }
}
