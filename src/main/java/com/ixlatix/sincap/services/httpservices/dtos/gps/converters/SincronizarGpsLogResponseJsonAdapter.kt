/*
 * Converts SincronizarGpsLogResponse to and from a JSON object with a single required string key,
 * idRecepcion. A Moshi string adapter is fetched once in the constructor and reused for every read
 * and write. All other keys in the object are skipped, so a response carrying extra fields still
 * decodes.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps.converters

import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

private const val ID_RECEPCION = "idRecepcion"

class SincronizarGpsLogResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<SincronizarGpsLogResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        ID_RECEPCION,
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        ID_RECEPCION
    )
    override fun toString(): String = "GeneratedJsonAdapter(SincronizarGpsLogResponse)"

    override fun fromJson(reader: JsonReader): SincronizarGpsLogResponse {
        var idRecepcion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws unexpectedNull at once, and an absent key reaches
                // missingProperty after endObject. Both cases end in an exception rather than a
                // null id.
                0 -> idRecepcion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    ID_RECEPCION,
                    ID_RECEPCION,
                    reader
                )
                -1 -> {
                    // skipName must come first because selectName does not consume an unmatched
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return SincronizarGpsLogResponse(
            idRecepcion = idRecepcion ?: throw Util.missingProperty(ID_RECEPCION, ID_RECEPCION, reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: SincronizarGpsLogResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name(ID_RECEPCION)
        stringAdapter.toJson(writer, value.idRecepcion)

        writer.endObject()
    }
}
