/*
 * Converts GrupoDto to and from a JSON object with three required keys: an integer id, a string
 * descripcion and a list of DireccionEntregaLimitedDto under direccionesEntrega. fromJson loops
 * over the object's names and dispatches each one, by its position in options, to the matching
 * adapter. It builds GrupoDto only after endObject, once all three values are found. toJson writes
 * the same three keys in that order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionEntregaLimitedDto
import com.ixlatix.sincap.services.httpservices.dtos.agenda.GrupoDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GrupoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GrupoDto>() {
    /**
     * Each name's index here is its branch number in fromJson. A new key needs both an entry here
     * and a matching branch; otherwise its value is never consumed by the loop.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "descripcion",
        "direccionesEntrega")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "descripcion")

    private val listOfDireccionEntregaLimitedDtoAdapter:
            JsonAdapter<List<DireccionEntregaLimitedDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            DireccionEntregaLimitedDto::class.java), emptySet(), "direccionesEntrega")

    override fun fromJson(reader: JsonReader): GrupoDto {
        var id: Int? = null
        var descripcion: String? = null
        var direccionesEntrega: List<DireccionEntregaLimitedDto>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    descripcion = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("descripcion", "descripcion", reader)
                }
                2 -> {
                    // Any error raised while decoding an element propagates out of this call, so
                    // one bad entry fails the whole GrupoDto.
                    direccionesEntrega = listOfDireccionEntregaLimitedDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("direccionesEntrega", "direccionesEntrega",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The fields are checked in declaration order, so if id and descripcion are both absent
        // the error names id.
        return GrupoDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            descripcion = descripcion ?: throw Util.missingProperty("descripcion", "descripcion",
                reader),
            direccionesEntrega = direccionesEntrega ?: throw
            Util.missingProperty("direccionesEntrega", "direccionesEntrega", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GrupoDto?) {
        if (value == null) {
            // Writing null throws instead of emitting JSON null; wrap this adapter with nullSafe()
            // wherever a group may be absent.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("descripcion")
        stringAdapter.toJson(writer, value.descripcion)
        writer.name("direccionesEntrega")
        listOfDireccionEntregaLimitedDtoAdapter.toJson(writer, value.direccionesEntrega)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("GrupoDto").append(')') }
}
