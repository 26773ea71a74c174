/*
 * Converts GruposDireccionesEntregaResponse to and from a JSON object whose only recognised key,
 * grupos, holds an array of GrupoDto. Each array element is read and written by the adapter Moshi
 * supplies for GrupoDto, so errors in nested elements surface from inside that list adapter. This
 * class itself only enforces that grupos is present and not null.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.GrupoDto
import com.ixlatix.sincap.services.httpservices.dtos.agenda.GruposDireccionesEntregaResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GruposDireccionesEntregaResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GruposDireccionesEntregaResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("grupos")

    /**
     * This adapter is looked up once, here. A Moshi instance that cannot build a List<GrupoDto>
     * adapter therefore fails when this adapter is constructed, not on first use.
     */
    private val listOfGrupoDtoAdapter: JsonAdapter<List<GrupoDto>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        GrupoDto::class.java), emptySet(), "grupos")

    override fun fromJson(reader: JsonReader): GruposDireccionesEntregaResponse {
        var grupos: List<GrupoDto>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    grupos = listOfGrupoDtoAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("grupos", "grupos", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GruposDireccionesEntregaResponse(
            grupos = grupos ?: throw Util.missingProperty("grupos", "grupos", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GruposDireccionesEntregaResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("grupos")
        listOfGrupoDtoAdapter.toJson(writer, value.grupos)
        writer.endObject()
    }

    /**
     * 54 is the exact length of the result: 21 for the prefix, 32 for
     * GruposDireccionesEntregaResponse and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("GruposDireccionesEntregaResponse").append(')') }
}
