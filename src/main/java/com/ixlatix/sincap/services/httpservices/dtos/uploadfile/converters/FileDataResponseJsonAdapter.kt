/*
 * Converts FileDataResponse to and from a JSON object with Moshi and requires all five fields:
 * fileName, hash, length, logicalFileName and receptionId. fromJson reads keys in any order into
 * local nullable variables and builds the object only after the reader leaves it. toJson writes
 * the fields in a fixed order. Four fields share one String adapter and length uses a BigDecimal
 * adapter, both taken from the given Moshi at construction.
 */
package com.ixlatix.sincap.services.httpservices.dtos.uploadfile.converters

import com.ixlatix.sincap.services.httpservices.dtos.uploadfile.FileDataResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class FileDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FileDataResponse>() {
    /**
     * The key order here fixes the indices 0 to 4 that selectName returns in fromJson, so
     * reordering these names without changing the when branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "fileName", "hash", "length", "logicalFileName", "receptionId"
    )

    /**
     * Shared by fileName, hash, logicalFileName and receptionId; only length uses the BigDecimal
     * adapter below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fileName")
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "length")

    override fun fromJson(reader: JsonReader): FileDataResponse {
        reader.beginObject()

        var fileName: String? = null
        var hash: String? = null
        var length: BigDecimal? = null
        var logicalFileName: String? = null
        var receptionId: String? = null

        while (reader.hasNext()) {
            // A JSON null for a known key throws unexpectedNull at once. Unknown keys give -1 and
            // are skipped together with their values, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> fileName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fileName", "fileName", reader)
                1 -> hash = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("hash", "hash", reader)
                2 -> length = bigDecimalAdapter.fromJson(reader)
					?: throw Util.unexpectedNull("length", "length", reader)
                3 -> logicalFileName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("logicalFileName", "logicalFileName", reader)
                4 -> receptionId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("receptionId", "receptionId", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent keys are caught only here, each throwing missingProperty, checked in field order,
        // so {"fileName":"a"} fails on hash.
        return FileDataResponse(
            fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
            hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
            length = length ?: throw Util.missingProperty("length", "length", reader),
            logicalFileName = logicalFileName ?: throw Util.missingProperty("logicalFileName", "logicalFileName", reader),
            receptionId = receptionId ?: throw Util.missingProperty("receptionId", "receptionId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FileDataResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("fileName")
        stringAdapter.toJson(writer, value.fileName)

        writer.name("hash")
        stringAdapter.toJson(writer, value.hash)

        writer.name("length")
        bigDecimalAdapter.toJson(writer, value.length)

        writer.name("logicalFileName")
        stringAdapter.toJson(writer, value.logicalFileName)

        writer.name("receptionId")
        stringAdapter.toJson(writer, value.receptionId)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FileDataResponse)"
}
