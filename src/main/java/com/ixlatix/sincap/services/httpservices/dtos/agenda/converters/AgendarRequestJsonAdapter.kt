/*
 * Converts AgendarRequest to and from a JSON object with the keys dia and idDireccionesEntrega.
 * The date goes through a LocalDate adapter and the identifiers through a List<Int> adapter, both
 * taken from the Moshi instance at construction. fromJson gathers both values into nullable locals
 * while walking the keys, then builds the request only once both are set. toJson writes the two
 * keys in a fixed order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalDate

class AgendarRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AgendarRequest>() {
    /**
     * Position matters here: selectName returns 0 for dia and 1 for idDireccionesEntrega, which
     * are the branch numbers used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dia", "idDireccionesEntrega")

    private val localDateAdapter: JsonAdapter<LocalDate> = moshi.adapter(LocalDate::class.java,
        emptySet(), "dia")

    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Int::class.javaObjectType), emptySet(), "idDireccionesEntrega")

    override fun fromJson(reader: JsonReader): AgendarRequest {
        // Stays null until its key is read, and a repeated key overwrites the earlier value.
        var dia: LocalDate? = null
        var idDireccionesEntrega: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dia = localDateAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("dia", "dia", reader)
                }
                1 -> {
                    idDireccionesEntrega = listOfIntAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("idDireccionesEntrega", "idDireccionesEntrega",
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

        // These checks run after endObject. An absent key therefore fails only after the whole
        // object has been consumed, while an explicit JSON null has already failed inside the
        // loop.
        return AgendarRequest(
            dia = dia ?: throw Util.missingProperty("dia", "dia", reader),
            idDireccionesEntrega = idDireccionesEntrega ?: throw
            Util.missingProperty("idDireccionesEntrega", "idDireccionesEntrega", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AgendarRequest?) {
        // A null request is rejected instead of being written as JSON null; callers that need null
        // must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dia")
        localDateAdapter.toJson(writer, value.dia)
        writer.name("idDireccionesEntrega")
        listOfIntAdapter.toJson(writer, value.idDireccionesEntrega)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AgendarRequest").append(')') }
}
