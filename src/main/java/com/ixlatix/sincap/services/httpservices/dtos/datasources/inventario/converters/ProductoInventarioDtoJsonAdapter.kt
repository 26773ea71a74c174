/*
 * Maps a product JSON object with "id", "descripcion" and an optional "upc" to
 * ProductoInventarioDto and back. Three adapters from Moshi split the work: a non-null int, a
 * non-null string and a nullable string. That choice of adapters, together with the null checks in
 * fromJson, is what makes upc optional while the other two fields are required.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.ProductoInventarioDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProductoInventarioDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductoInventarioDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "descripcion", "upc")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "descripcion")

    /**
     * Same String lookup as stringAdapter, but typed nullable so a JSON null for upc comes back as
     * null rather than failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "upc")

    override fun fromJson(reader: JsonReader): ProductoInventarioDto {
        reader.beginObject()
        var id: Int? = null
        var descripcion: String? = null
        var upc: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> descripcion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("descripcion", "descripcion", reader)
                // No null check here: a missing key and an explicit null both leave upc null, and
                // the constructor accepts that.
                2 -> upc = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProductoInventarioDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            descripcion = descripcion ?: throw Util.missingProperty("descripcion", "descripcion", reader),
            upc = upc
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProductoInventarioDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("descripcion")
        stringAdapter.toJson(writer, value_.descripcion)
        writer.name("upc")
        // A null upc is handed to the adapter as is; unless the writer is set to serialize nulls,
        // the "upc" name is then dropped from the output.
        nullableStringAdapter.toJson(writer, value_.upc)
        writer.endObject()
    }

    /**
     * Returns a fixed label for logs; the number only presizes the builder.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(")
        append("ProductoInventarioDto")
        append(')')
    }
}
