/*
 * Reads and writes the JSON object that carries two arrays, "productos" and
 * "inventarioDireccionEntrega", mapping it to and from InventarioDataSourceResponse. The elements
 * are not converted here: both lists go to adapters fetched once from the supplied Moshi at
 * construction, so each nested type is handled by whatever that Moshi resolves for it. fromJson
 * fills two nullable locals as keys arrive in any order and builds the response only after the
 * closing brace. toJson always writes both keys in a fixed order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDireccionEntregaDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.ProductoInventarioDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InventarioDataSourceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InventarioDataSourceResponse>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order, and inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("productos",
        "inventarioDireccionEntrega")

    private val listOfProductoInventarioDtoAdapter:
            JsonAdapter<List<ProductoInventarioDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ProductoInventarioDto::class.java), emptySet(), "productos")

    private val listOfInventarioDireccionEntregaDtoAdapter:
            JsonAdapter<List<InventarioDireccionEntregaDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            InventarioDireccionEntregaDto::class.java), emptySet(),
            "inventarioDireccionEntrega")

    override fun fromJson(reader: JsonReader): InventarioDataSourceResponse {
        reader.beginObject()
        var productos: List<ProductoInventarioDto>? = null
        var inventarioDireccionEntrega: List<InventarioDireccionEntregaDto>? = null
        // Keys may arrive in any order, and a repeated key overwrites the earlier value; for
        // {"productos":[],"x":1,"inventarioDireccionEntrega":[]} selectName yields 0, -1, 1 and
        // the result holds two empty lists.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productos = listOfProductoInventarioDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("productos", "productos", reader)
                1 -> inventarioDireccionEntrega =
                    listOfInventarioDireccionEntregaDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("inventarioDireccionEntrega",
                            "inventarioDireccionEntrega", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For an unmatched name selectName consumes nothing, so the name is skipped
                    // first and then its whole value, however deeply nested.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required: a key that never appeared raises missingProperty here, while
        // an explicit JSON null was already rejected inside the loop.
        return InventarioDataSourceResponse(
            productos = productos ?: throw Util.missingProperty("productos", "productos", reader),
            inventarioDireccionEntrega = inventarioDireccionEntrega ?: throw
            Util.missingProperty("inventarioDireccionEntrega", "inventarioDireccionEntrega",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InventarioDataSourceResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productos")
        listOfProductoInventarioDtoAdapter.toJson(writer, value_.productos)
        writer.name("inventarioDireccionEntrega")
        listOfInventarioDireccionEntregaDtoAdapter.toJson(writer, value_.inventarioDireccionEntrega)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("InventarioReponse")
        append(')')
    }
}
