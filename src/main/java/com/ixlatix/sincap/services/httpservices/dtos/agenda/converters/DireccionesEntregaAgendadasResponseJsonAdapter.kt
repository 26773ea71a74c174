/*
 * Converts DireccionesEntregaAgendadasResponse to and from a JSON object that pairs a date, dia,
 * with a list of DireccionEntregaLimitedDto under direccionesEntrega. Both nested adapters are
 * looked up once from the Moshi instance at construction, so that instance must already handle
 * LocalDate and the DTO list type. The same two adapters then serve every fromJson and toJson
 * call. Reading fills two nullable locals and builds the response only after the object closes
 * with both set.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionEntregaLimitedDto
import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionesEntregaAgendadasResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalDate

class DireccionesEntregaAgendadasResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DireccionesEntregaAgendadasResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dia", "direccionesEntrega")

    private val localDateAdapter: JsonAdapter<LocalDate> = moshi.adapter(LocalDate::class.java,
        emptySet(), "dia")

    /**
     * Types.newParameterizedType builds the List<DireccionEntregaLimitedDto> type at runtime,
     * because List::class.java alone carries no element type. Each element is then handled by
     * whatever adapter Moshi supplies for the DTO.
     */
    private val listOfDireccionEntregaLimitedDtoAdapter:
            JsonAdapter<List<DireccionEntregaLimitedDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            DireccionEntregaLimitedDto::class.java), emptySet(), "direccionesEntrega")

    override fun fromJson(reader: JsonReader): DireccionesEntregaAgendadasResponse {
        var dia: LocalDate? = null
        var direccionesEntrega: List<DireccionEntregaLimitedDto>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dia = localDateAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("dia", "dia", reader)
                }
                1 -> {
                    // An empty array is accepted and yields an empty list; only a JSON null here
                    // is an error.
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

        return DireccionesEntregaAgendadasResponse(
            dia = dia ?: throw Util.missingProperty("dia", "dia", reader),
            direccionesEntrega = direccionesEntrega ?:
            throw Util.missingProperty("direccionesEntrega", "direccionesEntrega", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DireccionesEntregaAgendadasResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dia")
        // The date is written through the same adapter that reads it, so its text form is whatever
        // that LocalDate adapter produces.
        localDateAdapter.toJson(writer, value.dia)
        writer.name("direccionesEntrega")
        listOfDireccionEntregaLimitedDtoAdapter.toJson(writer, value.direccionesEntrega)
        writer.endObject()
    }

    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("DireccionesEntregaAgendadasResponse").append(')')
    }
}
