/*
 * Converts PreciosEspaciosDataSourceStorable to and from a JSON object holding two arrays,
 * productos and marcas, through Moshi. Each array goes whole to a list adapter taken from the
 * Moshi instance, which in turn relies on Moshi's adapters for ProductoStorable and MarcaStorable.
 * Reading accepts the two keys in either order and ignores unknown ones. Writing always emits
 * productos, then marcas.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosDataSourceStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.ProductoStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("GeneratedCode", "unused")
class PreciosEspaciosDataSourceStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreciosEspaciosDataSourceStorable>() {
    /**
     * Positions 0 and 1 here match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("productos",
            "marcas")

    /**
     * The Moshi passed in must have an adapter for ProductoStorable, and likewise for
     * MarcaStorable below. Otherwise building these list adapters throws during construction.
     */
    private val listOfProductoStorableAdapter: JsonAdapter<List<ProductoStorable>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProductoStorable::class.java),
                    emptySet(), "productos")

    private val listOfMarcaStorableAdapter: JsonAdapter<List<MarcaStorable>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, MarcaStorable::class.java),
                    emptySet(), "marcas")

    /**
     * 55 is the exact length: 21 for the prefix, 33 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("PreciosEspaciosDataSourceStorable").append(')')
    }

    /**
     * Both keys are required. {"marcas":[]} fails with a missing-property error for productos, and
     * "productos":null fails at that key. Two empty arrays are accepted and yield empty lists.
     */
    override fun fromJson(reader: JsonReader): PreciosEspaciosDataSourceStorable {
        var productos: List<ProductoStorable>? = null
        var marcas: List<MarcaStorable>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productos = listOfProductoStorableAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productos", "productos",
                        reader)
                1 -> marcas = listOfMarcaStorableAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marcas", "marcas",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value too, whatever its nesting, keeps the reader aligned on
                    // the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PreciosEspaciosDataSourceStorable(
                productos = productos ?: throw Util.missingProperty("productos", "productos", reader),
                marcas = marcas ?: throw Util.missingProperty("marcas", "marcas", reader)
        )
    }

    /**
     * A null argument throws; wrap the adapter with nullSafe() where a JSON null should be written
     * instead.
     */
    override fun toJson(writer: JsonWriter, value_: PreciosEspaciosDataSourceStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productos")
        listOfProductoStorableAdapter.toJson(writer, value_.productos)
        writer.name("marcas")
        listOfMarcaStorableAdapter.toJson(writer, value_.marcas)
        writer.endObject()
    }
}
