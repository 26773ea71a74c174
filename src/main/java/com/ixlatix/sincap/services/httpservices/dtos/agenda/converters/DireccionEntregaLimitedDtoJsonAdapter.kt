/*
 * Converts DireccionEntregaLimitedDto to and from a JSON object with an integer id and a string
 * nombre. fromJson matches keys in any order against a fixed option list and skips unknown ones.
 * It rejects a JSON null or an absent key for either field. toJson writes id before nombre.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionEntregaLimitedDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DireccionEntregaLimitedDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DireccionEntregaLimitedDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "nombre")

    override fun fromJson(reader: JsonReader): DireccionEntregaLimitedDto {
        var id: Int? = null
        var nombre: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, here 0 for id and 1 for
            // nombre, or -1 when the name is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    nombre = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("nombre", "nombre", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the unknown key's value whatever its type, so the next
                    // iteration starts at a name again. For example, in
                    // {"id":1,"x":[1,2],"nombre":"a"} the whole array under x is skipped and
                    // nombre is still read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return DireccionEntregaLimitedDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DireccionEntregaLimitedDto?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("nombre")
        stringAdapter.toJson(writer, value.nombre)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("DireccionEntregaLimitedDto").append(')') }
}
