/*
 * Maps one JSON object holding an integer "idDireccionEntrega" and an "inventario" array to
 * InventarioDireccionEntregaDto and back. A shared int adapter and a list adapter, both obtained
 * from Moshi when this adapter is built, do the value work, while this class only walks the
 * object's keys. Parsing collects both values in nullable locals and checks them after endObject,
 * so the order of keys in the input does not matter and unknown keys are skipped.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDireccionEntregaDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InventarioDireccionEntregaDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InventarioDireccionEntregaDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("idDireccionEntrega",
        "inventario")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "idDireccionEntrega")

    /**
     * Each array element is converted by whatever adapter Moshi resolves for InventarioDto; an
     * empty array is accepted and yields an empty list.
     */
    private val listOfInventarioDtoAdapter: JsonAdapter<List<InventarioDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, InventarioDto::class.java),
            emptySet(), "inventario")

    override fun fromJson(reader: JsonReader): InventarioDireccionEntregaDto {
        reader.beginObject()
        var idDireccionEntrega: Int? = null
        var inventario: List<InventarioDto>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the delegate returns null, parsing fails immediately with unexpectedNull
                // instead of treating the key as absent.
                0 -> idDireccionEntrega = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("idDireccionEntrega", "idDireccionEntrega",
                        reader)
                1 -> inventario = listOfInventarioDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("inventario", "inventario", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return InventarioDireccionEntregaDto(
            idDireccionEntrega = idDireccionEntrega ?: throw
            Util.missingProperty("idDireccionEntrega", "idDireccionEntrega", reader),
            inventario = inventario ?: throw Util.missingProperty("inventario", "inventario",
                reader)
        )
    }

    /**
     * Rejects a null value outright; callers that may pass null must go through the nullSafe()
     * wrapper, which writes a JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: InventarioDireccionEntregaDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idDireccionEntrega")
        intAdapter.toJson(writer, value_.idDireccionEntrega)
        writer.name("inventario")
        listOfInventarioDtoAdapter.toJson(writer, value_.inventario)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(")
        append("InventarioDireccionEntregaDto")
        append(')')
    }
}
