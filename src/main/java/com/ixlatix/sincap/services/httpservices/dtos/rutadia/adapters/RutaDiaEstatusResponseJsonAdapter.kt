/*
 * Converts a RutaDiaEstatusResponse to and from a JSON object with four required keys. fromJson
 * matches each key to its index in options and reads it with the adapter for its type. It builds
 * the object only after the closing brace, so every key must be present with a non-null value, and
 * unknown keys are skipped. toJson writes the same four keys in a fixed order through the same
 * adapters.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.LocalDate

class RutaDiaEstatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RutaDiaEstatusResponse>() {
    /**
     * The order of these names sets the index that selectName returns (0 estaDisponible, 1
     * estaIniciada, 2 dia, 3 mensaje), and the branches in fromJson depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("estaDisponible",
            "estaIniciada", "dia", "mensaje")

    /**
     * The primitive boolean type is requested, and this one adapter serves both flags.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "estaDisponible")

    private val localDateAdapter: JsonAdapter<LocalDate> = moshi.adapter(LocalDate::class.java,
            emptySet(), "dia")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mensaje")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RutaDiaEstatusResponse").append(')') }

    override fun fromJson(reader: JsonReader): RutaDiaEstatusResponse {
        // Each local stays null until its key is read, and a key that appears twice keeps its last
        // value.
        var estaDisponible: Boolean? = null
        var estaIniciada: Boolean? = null
        var dia: LocalDate? = null
        var mensaje: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    estaDisponible = booleanAdapter.fromJson(reader)
                    // An explicit JSON null fails here at once, naming the key, before the
                    // missing-property checks run.
                    estaDisponible ?: throw Util.unexpectedNull("estaDisponible", "estaDisponible", reader)
                }

                1 -> {
                    estaIniciada = booleanAdapter.fromJson(reader)
                    estaIniciada ?: throw Util.unexpectedNull("estaIniciada", "estaIniciada", reader)
                }

                2 -> {
                    dia = localDateAdapter.fromJson(reader)
                    dia ?: throw Util.unexpectedNull("dia", "dia", reader)
                }

                3 -> {
                    mensaje = stringAdapter.fromJson(reader)
                    mensaje ?: throw Util.unexpectedNull("mensaje", "mensaje", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local null and throws missingProperty here; for example, an
        // object holding estaDisponible, dia and mensaje but no estaIniciada fails on
        // estaIniciada.
        return RutaDiaEstatusResponse(
                estaDisponible = estaDisponible ?: throw Util.missingProperty("estaDisponible",
                        "estaDisponible", reader),
                estaIniciada = estaIniciada ?: throw Util.missingProperty("estaIniciada",
                        "estaIniciada", reader),
                dia = dia ?: throw Util.missingProperty("dia", "dia", reader),
                mensaje = mensaje ?: throw Util.missingProperty("mensaje", "mensaje", reader)
        )
    }

    /**
     * A null value throws, so a caller that needs to write JSON null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: RutaDiaEstatusResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("estaDisponible")
        booleanAdapter.toJson(writer, value.estaDisponible)
        writer.name("estaIniciada")
        booleanAdapter.toJson(writer, value.estaIniciada)
        writer.name("dia")
        localDateAdapter.toJson(writer, value.dia)
        writer.name("mensaje")
        stringAdapter.toJson(writer, value.mensaje)
        writer.endObject()
    }
}
