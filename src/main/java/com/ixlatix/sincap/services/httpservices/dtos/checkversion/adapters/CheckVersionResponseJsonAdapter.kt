/*
 * Reads and writes CheckVersionResponse as a JSON object through Moshi, following the layout of a
 * Moshi-generated adapter. fromJson walks the object once, sends each name by its index in the
 * options table into a local nullable slot, and then builds the response only if both strings were
 * present. toJson writes currentVersion and then downloadPath, in that fixed order. A single
 * string adapter from the supplied Moshi serves both fields.
 */
package com.ixlatix.sincap.services.httpservices.dtos.checkversion.adapters

import com.ixlatix.sincap.services.httpservices.dtos.checkversion.CheckVersionResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CheckVersionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CheckVersionResponse>() {
    /**
     * selectName maps currentVersion to 0, downloadPath to 1 and any other name to -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("currentVersion", "downloadPath")

    /**
     * One adapter serves both string fields, and Moshi uses the name argument in error reports.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "currentVersion")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CheckVersionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CheckVersionResponse {
        var currentVersion: String? = null
        var downloadPath: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> currentVersion = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("currentVersion", "currentVersion", reader)

                1 -> downloadPath = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("downloadPath", "downloadPath", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing key throws here. For example, a body with only currentVersion fails on
        // downloadPath.
        return CheckVersionResponse(
            currentVersion = currentVersion ?: throw Util.missingProperty("currentVersion",
                    "currentVersion", reader),
            downloadPath = downloadPath ?: throw Util.missingProperty("downloadPath", "downloadPath",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CheckVersionResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("currentVersion")
        stringAdapter.toJson(writer, value.currentVersion)
        writer.name("downloadPath")
        stringAdapter.toJson(writer, value.downloadPath)
        writer.endObject()
    }
}
