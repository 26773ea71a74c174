/*
 * Reads and writes SincronizaVisitaResponse as a JSON object whose only recognised key is
 * idRecepcion, and skips every other key on read. The string must be present and non-null: {}
 * fails with missingProperty and {"idRecepcion": null} fails with unexpectedNull.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita.adapters

import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizaVisitaResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SincronizaVisitaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SincronizaVisitaResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("idRecepcion")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "idRecepcion"
    )

    override fun fromJson(reader: JsonReader): SincronizaVisitaResponse {
        var idRecepcion: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> idRecepcion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("idRecepcion", "idRecepcion", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Validation happens after endObject, so keys that follow idRecepcion are still consumed
        // before the response is built.
        return SincronizaVisitaResponse(
            idRecepcion = idRecepcion
                ?: throw Util.missingProperty("idRecepcion", "idRecepcion", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SincronizaVisitaResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idRecepcion")
        stringAdapter.toJson(writer, value.idRecepcion)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SincronizaVisitaResponse)"
}
