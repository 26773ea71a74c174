/*
 * Converts a PreciosEspaciosStorable to and from a JSON object with seven keys. Its three list
 * fields go through Moshi adapters for MarcaStorable, ProductoStorable and MarcaProductoStorable,
 * and its scalar fields go through Boolean and Int adapters. These delegate adapters are looked up
 * from the Moshi instance once, when the adapter is built, and are then reused on every call.
 * Reading accepts keys in any order and ignores unknown ones, but every known key must be present
 * and non-null. Writing emits all seven keys in a fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaProductoStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.ProductoStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PreciosEspaciosStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreciosEspaciosStorable>() {
    /**
     * selectName returns a key's position in this table, and that position is the branch number in
     * fromJson: "puertas" sits at position 4 and so selects the puertas branch. If these strings
     * are reordered without renumbering the when branches, values are read into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("marcas", "productos", "planogramaEnabled", "marcaProductos", "puertas", "niveles", "frentes")

    private val listOfMarcaStorableAdapter: JsonAdapter<List<MarcaStorable>> =
        moshi.adapter<List<MarcaStorable>>(
            Types.newParameterizedType(List::class.java, MarcaStorable::class.java),
            emptySet(),
            "marcas"
        )

    private val listOfProductoStorableAdapter: JsonAdapter<List<ProductoStorable>> =
        moshi.adapter<List<ProductoStorable>>(
            Types.newParameterizedType(
                List::class.java,
                ProductoStorable::class.java
            ),
            emptySet(),
            "productos"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "planogramaEnabled")

    private val listOfMarcaProductoStorableAdapter: JsonAdapter<List<MarcaProductoStorable>> =
        moshi.adapter<List<MarcaProductoStorable>>(
            Types.newParameterizedType(
                List::class.java,
                MarcaProductoStorable::class.java
            ),
            emptySet(),
            "marcaProductos"
        )

    /**
     * This one Int adapter is reused for puertas, niveles and frentes, because all three fields
     * have the same type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "puertas")

    /**
     * Each field is collected into a nullable local while the object is scanned, and the result is
     * built only after the whole object has been consumed. If a key appears twice, its last value
     * wins.
     */
    override fun fromJson(reader: JsonReader): PreciosEspaciosStorable? {
        var marcas: List<MarcaStorable>? = null
        var productos: List<ProductoStorable>? = null
        var planogramaEnabled: Boolean? = null
        var marcaProductos: List<MarcaProductoStorable>? = null
        var puertas: Int? = null
        var niveles: Int? = null
        var frentes: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null on a known key fails at once with unexpectedNull. An
                // absent key is different: it fails only after the scan, with missingProperty.
                0 -> marcas = listOfMarcaStorableAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("marcas", "marcas", reader)
                1 -> productos = listOfProductoStorableAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("productos", "productos", reader)
                2 -> planogramaEnabled = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("planogramaEnabled", "planogramaEnabled", reader)
                3 -> marcaProductos = listOfMarcaProductoStorableAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("marcaProductos", "marcaProductos", reader)
                4 -> puertas = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("puertas", "puertas", reader)
                5 -> niveles = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("niveles", "niveles", reader)
                6 -> frentes = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("frentes", "frentes", reader)
                -1 -> {
                    // selectName does not consume a name it cannot match, so the name is skipped
                    // first and then its value, however deeply nested. For example, "extra": {"a":
                    // 1} is dropped without an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the presence checks run. The checks follow constructor
        // argument order, so an empty object {} is reported as missing marcas.
        reader.endObject()
        return PreciosEspaciosStorable(
            marcas ?: throw Util.missingProperty("marcas", "marcas", reader),
            productos ?: throw Util.missingProperty("productos", "productos", reader),
            planogramaEnabled ?: throw Util.missingProperty("planogramaEnabled", "planogramaEnabled", reader),
            marcaProductos ?: throw Util.missingProperty("marcaProductos", "marcaProductos", reader),
            puertas ?: throw Util.missingProperty("puertas", "puertas", reader),
            niveles ?: throw Util.missingProperty("niveles", "niveles", reader),
            frentes ?: throw Util.missingProperty("frentes", "frentes", reader)
        )
    }

    /**
     * Keys are written in the same order as the options table. A null value is rejected rather
     * than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PreciosEspaciosStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("marcas")
        listOfMarcaStorableAdapter.toJson(writer, value_.marcas)
        writer.name("productos")
        listOfProductoStorableAdapter.toJson(writer, value_.productos)
        writer.name("planogramaEnabled")
        booleanAdapter.toJson(writer, value_.planogramaEnabled)
        writer.name("marcaProductos")
        listOfMarcaProductoStorableAdapter.toJson(writer, value_.marcaProductos)
        writer.name("puertas")
        intAdapter.toJson(writer, value_.puertas)
        writer.name("niveles")
        intAdapter.toJson(writer, value_.niveles)
        writer.name("frentes")
        intAdapter.toJson(writer, value_.frentes)
        writer.endObject()
    }

    /**
     * This is the text shown when the adapter is printed, and it names the type being adapted.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "PreciosEspaciosStorable" + ")"
}
