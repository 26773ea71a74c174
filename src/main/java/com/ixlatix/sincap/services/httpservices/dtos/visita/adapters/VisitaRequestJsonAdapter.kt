/*
 * Converts SincronizarVisitaRequest to and from a JSON object of ten keys, all required and none
 * allowed to be null. Four delegate adapters, obtained once from the constructor's Moshi, cover
 * strings, primitive ints, the list of FormModelDto and the GpsUbicacionDto. Nested objects are
 * handled by whatever adapters Moshi resolves for those types. fromJson fills nullable locals in
 * any key order and checks that every key is present only after the object is closed. toJson
 * writes the keys back in the same order as the options table.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita.adapters

import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.ixlatix.sincap.services.httpservices.dtos.visita.FormModelDto
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizarVisitaRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VisitaRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SincronizarVisitaRequest>() {
    /**
     * selectName returns the index in this list, which must line up with branches 0 to 9 in
     * fromJson, where totalModelos is 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "idRutaDia",
        "idDireccionEntrega",
        "fechaInicio",
        "fechaFin",
        "fechaInicioUtc",
        "fechaFinUtc",
        "modelos",
        "ubicacionTermino",
        "totalModelos"
    )

    /**
     * This adapter is shared by id and the four date keys, and the dates stay as raw strings here
     * with no parsing or format check.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    /**
     * The primitive int class is used, so one adapter serves idRutaDia, idDireccionEntrega and
     * totalModelos, and the reader rejects a value such as 1.5 or one beyond Int range.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "idRutaDia"
    )

    /**
     * Each element is converted by the adapter Moshi supplies for FormModelDto, and an empty list
     * passes validation.
     */
    private val listOfModeloDtoAdapter: JsonAdapter<List<FormModelDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, FormModelDto::class.java),
        emptySet(),
        "modelos"
    )

    /**
     * The type comes from the explicit type argument, and a JSON null under this key fails at once
     * rather than leaving the location unset.
     */
    private val gpsUbicacionDtoAdapter = moshi.adapter<GpsUbicacionDto>(
        GpsUbicacionDto::class.java,
        emptySet(),
        "ubicacionTermino"
    )

    override fun fromJson(reader: JsonReader): SincronizarVisitaRequest {
        var id: String? = null
        var idRutaDia: Int? = null
        var idDireccionEntrega: Int? = null
        var fechaInicio: String? = null
        var fechaFin: String? = null
        var fechaInicioUtc: String? = null
        var fechaFinUtc: String? = null
        var modelos: List<FormModelDto>? = null
        var ubicacionTermino: GpsUbicacionDto? = null
        var totalModelos: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> idRutaDia = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("idRutaDia", "idRutaDia", reader)
                2 -> idDireccionEntrega = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "idDireccionEntrega", "idDireccionEntrega", reader
                    )
                3 -> fechaInicio = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "fechaInicio", "fechaInicio", reader
                    )

                4 -> fechaFin = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fechaFin", "fechaFin", reader)
                5 -> fechaInicioUtc = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "fechaInicioUtc", "fechaInicioUtc", reader
                    )
                6 -> fechaFinUtc = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fechaFinUtc", "fechaFinUtc", reader)
                7 -> modelos = listOfModeloDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("modelos", "modelos", reader)
                8 -> ubicacionTermino = gpsUbicacionDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "ubicacionTermino", "ubicacionTermino", reader
                    )
                // totalModelos is read independently of modelos, so a request with two modelos and
                // totalModelos 5 is accepted unchanged.
                9 -> totalModelos = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "totalModelos", "totalModelos", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked in constructor-argument order after the whole object is read, so if
        // both fechaFin and modelos are absent, the error names fechaFin.
        return SincronizarVisitaRequest(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            idRutaDia = idRutaDia
                ?: throw Util.missingProperty("idRutaDia", "idRutaDia", reader),
            idDireccionEntrega = idDireccionEntrega
                ?: throw Util.missingProperty(
                    "idDireccionEntrega", "idDireccionEntrega", reader
                ),
            fechaInicio = fechaInicio
                ?: throw Util.missingProperty("fechaInicio", "fechaInicio", reader),
            fechaFin = fechaFin
                ?: throw Util.missingProperty("fechaFin", "fechaFin", reader),
            fechaInicioUtc = fechaInicioUtc
                ?: throw Util.missingProperty(
                    "fechaInicioUtc", "fechaInicioUtc", reader
                ),
            fechaFinUtc = fechaFinUtc
                ?: throw Util.missingProperty("fechaFinUtc", "fechaFinUtc", reader),
            modelos = modelos
                ?: throw Util.missingProperty("modelos", "modelos", reader),
            ubicacionTermino = ubicacionTermino
                ?: throw Util.missingProperty(
                    "ubicacionTermino", "ubicacionTermino", reader
                ),
            totalModelos = totalModelos
                ?: throw Util.missingProperty("totalModelos", "totalModelos", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SincronizarVisitaRequest?) {
        // A null request is refused here, so callers who need to write JSON null must wrap this
        // adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("idRutaDia")
        intAdapter.toJson(writer, value.idRutaDia)
        writer.name("idDireccionEntrega")
        intAdapter.toJson(writer, value.idDireccionEntrega)
        writer.name("fechaInicio")
        stringAdapter.toJson(writer, value.fechaInicio)
        writer.name("fechaFin")
        stringAdapter.toJson(writer, value.fechaFin)
        writer.name("fechaInicioUtc")
        stringAdapter.toJson(writer, value.fechaInicioUtc)
        writer.name("fechaFinUtc")
        stringAdapter.toJson(writer, value.fechaFinUtc)
        writer.name("modelos")
        listOfModeloDtoAdapter.toJson(writer, value.modelos)
        writer.name("ubicacionTermino")
        // The location is handed whole to the GpsUbicacionDto adapter, so its inner keys are not
        // controlled by this class.
        gpsUbicacionDtoAdapter.toJson(writer, value.ubicacionTermino)
        writer.name("totalModelos")
        intAdapter.toJson(writer, value.totalModelos)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VisitaRequest)"
}
