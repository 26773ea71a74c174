/*
 * Converts CerrarRutaResponse to and from a one-field JSON object with Moshi, in the layout of a
 * Moshi-generated adapter. fromJson matches names through the options table, skips unknown keys
 * and builds the object only after the closing brace. toJson writes the field back. Both
 * directions use one string adapter from the supplied Moshi.
 */
package com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.adapters

import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.CerrarRutaResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CerrarRutaResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CerrarRutaResponse>() {
    /**
     * selectName returns 0 for idRecepcion and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("idRecepcion")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "idRecepcion")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("CerrarRutaResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CerrarRutaResponse {
        var idRecepcion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent key fails only after
                // endObject.
                0 -> idRecepcion = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("idRecepcion", "idRecepcion", reader)

                -1 -> {
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CerrarRutaResponse(
            idRecepcion = idRecepcion ?: throw Util.missingProperty("idRecepcion", "idRecepcion",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CerrarRutaResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idRecepcion")
        stringAdapter.toJson(writer, value.idRecepcion)
        writer.endObject()
    }
}
