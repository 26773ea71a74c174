/*
 * Converts the five-integer inventory record InventarioDto to and from a flat JSON object. One int
 * adapter from Moshi reads and writes every field, so each value must be a number that adapter
 * accepts. fromJson gathers the fields into nullable locals while scanning keys in any order,
 * skips unknown ones, and constructs the DTO only once the object is closed and every field has
 * been seen. toJson emits the same five keys in declaration order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InventarioDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InventarioDto>() {

    /**
     * Indices 0 to 4 follow this list and the when branches below are keyed to them, so adding or
     * reordering a name means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("idProducto",
        "cantidadExistente", "cantidadTrancito", "cantidadCentroDistribucion", "cantidadOrdenes")

    /**
     * Shared by all five fields even though its lookup is labelled with the first one.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "idProducto")

    override fun fromJson(reader: JsonReader): InventarioDto {
        reader.beginObject()
        var idProducto: Int? = null
        var cantidadExistente: Int? = null
        var cantidadTrancito: Int? = null
        var cantidadCentroDistribucion: Int? = null
        var cantidadOrdenes: Int? = null
        // Example:
        // {"idProducto":7,"cantidadOrdenes":2,"cantidadExistente":5,"cantidadTrancito":0,"cantidadCentroDistribucion":1,"extra":true}
        // sets locals via indices 0, 4, 1, 2, 3, skips "extra" via -1, and builds InventarioDto(7,
        // 5, 0, 1, 2).
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> idProducto = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("idProducto", "idProducto", reader)
                1 -> cantidadExistente = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cantidadExistente", "cantidadExistente",
                        reader)
                2 -> cantidadTrancito = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cantidadTransito", "cantidadTransito",
                        reader)
                3 -> cantidadCentroDistribucion = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cantidadCentroDistribucion",
                        "cantidadCentroDistribucion", reader)
                4 -> cantidadOrdenes = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cantidadOrdenes", "cantidadOrdenes",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field is mandatory: if keys are missing, for example when only idProducto is sent,
        // missingProperty is raised for the first absent field in this argument order.
        return InventarioDto(
            idProducto = idProducto ?: throw Util.missingProperty("idProducto", "idProducto",
                reader),
            cantidadExistente = cantidadExistente ?: throw
            Util.missingProperty("cantidadExistente", "cantidadExistente", reader),
            cantidadTrancito = cantidadTrancito ?: throw
            Util.missingProperty("cantidadTransito", "cantidadTransito", reader),
            cantidadCentroDistribucion = cantidadCentroDistribucion ?: throw
            Util.missingProperty("cantidadCentroDistribucion", "cantidadCentroDistribucion",
                reader),
            cantidadOrdenes = cantidadOrdenes ?: throw
            Util.missingProperty("cantidadOrdenes", "cantidadOrdenes", reader)
        )
    }

    /**
     * Writes all five keys every time, in the same order as the options list, so output read back
     * by fromJson reproduces the same DTO.
     */
    override fun toJson(writer: JsonWriter, value: InventarioDto?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idProducto")
        intAdapter.toJson(writer, value.idProducto)
        writer.name("cantidadExistente")
        intAdapter.toJson(writer, value.cantidadExistente)
        writer.name("cantidadTrancito")
        intAdapter.toJson(writer, value.cantidadTrancito)
        writer.name("cantidadCentroDistribucion")
        intAdapter.toJson(writer, value.cantidadCentroDistribucion)
        writer.name("cantidadOrdenes")
        intAdapter.toJson(writer, value.cantidadOrdenes)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(")
        append("InventarioDto")
        append(')')
    }
}
