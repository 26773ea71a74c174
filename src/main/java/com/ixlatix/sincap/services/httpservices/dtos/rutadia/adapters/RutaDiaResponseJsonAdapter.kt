/*
 * Converts a RutaDiaResponse to and from JSON. The two lists, the configuration object and the
 * integer id are handed to adapters that are fetched from the Moshi instance once, at
 * construction. fromJson accepts the four keys in any order and skips unknown ones. It throws if a
 * key holds null, or if a key is still absent when the object closes. toJson writes idRutaDia
 * first, then the two lists and the configuration.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.ConfiguracionDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RutaDiaResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RutaDiaResponse>() {
    /**
     * selectName returns 0 to 3 in this order, which picks the branch in fromJson, so reordering
     * the names here means reordering the branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("direccionEntregas",
            "esquemas", "configuracion", "idRutaDia")

    /**
     * The parameterized type is List<DireccionEntregaDto>, so each array element is decoded by
     * whatever adapter Moshi holds for DireccionEntregaDto.
     */
    private val listOfDireccionEntregaDtoAdapter: JsonAdapter<List<DireccionEntregaDto>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            DireccionEntregaDto::class.java), emptySet(), "direccionEntregas")

    private val listOfFormSchemeAdapter: JsonAdapter<List<FormScheme>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, FormScheme::class.java),
            emptySet(), "esquemas")

    private val configuracionDtoAdapter: JsonAdapter<ConfiguracionDto> =
        moshi.adapter(ConfiguracionDto::class.java, emptySet(), "configuracion")

    /**
     * This adapter decodes the value under the idRutaDia key, index 3 in options.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "idItinerario")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("RutaDiaResponse").append(')') }

    override fun fromJson(reader: JsonReader): RutaDiaResponse {
        // All four locals start null and are set only when their key is read.
        var direccionEntregas: List<DireccionEntregaDto>? = null
        var esquemas: List<FormScheme>? = null
        var configuracion: ConfiguracionDto? = null
        var idRutaDia: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    direccionEntregas = listOfDireccionEntregaDtoAdapter.fromJson(reader)
                    // An empty array yields an empty list and passes this check; only a JSON null
                    // is rejected.
                    direccionEntregas ?: throw Util.unexpectedNull("direccionEntregas",
                        "direccionEntregas", reader)
                }

                1 -> {
                    esquemas = listOfFormSchemeAdapter.fromJson(reader)
                    esquemas ?: throw Util.unexpectedNull("esquemas", "esquemas", reader)
                }

                2 -> {
                    configuracion = configuracionDtoAdapter.fromJson(reader)
                    configuracion ?: throw Util.unexpectedNull("configuracion", "configuracion",
                        reader)
                }

                3 -> {
                    idRutaDia = intAdapter.fromJson(reader)
                    idRutaDia ?: throw Util.unexpectedNull("idRutaDia", "idRutaDia", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor arguments are passed by name, so their order here does not need to match
        // the key order.
        return RutaDiaResponse(
                idRutaDia = idRutaDia ?: throw Util.missingProperty("idItinerario", "idItinerario",
                        reader),
                direccionEntregas = direccionEntregas ?: throw Util.missingProperty("direccionEntregas",
                        "direccionEntregas", reader),
                esquemas = esquemas ?: throw Util.missingProperty("esquemas", "esquemas", reader),
                configuracion = configuracion ?: throw Util.missingProperty("configuracion",
                        "configuracion", reader)
        )
    }

    /**
     * A null value throws, so writing JSON null needs the nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value: RutaDiaResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The keys are written in a different order from options, and fromJson matches by name, so
        // the output still reads back.
        writer.name("idRutaDia")
        intAdapter.toJson(writer, value.idRutaDia)
        writer.name("direccionEntregas")
        listOfDireccionEntregaDtoAdapter.toJson(writer, value.direccionEntregas)
        writer.name("esquemas")
        listOfFormSchemeAdapter.toJson(writer, value.esquemas)
        writer.name("configuracion")
        configuracionDtoAdapter.toJson(writer, value.configuracion)
        writer.endObject()
    }
}
