/*
 * Reads and writes a ProductoStorable as a JSON object with an Int id, a String descripcion, and
 * two BigDecimal fields, precioVentaMinimo and precioVentaMaximo. The delegate adapters are taken
 * from Moshi once, at construction, and both BigDecimal keys share one adapter. Reading tolerates
 * any key order and skips unknown keys, but all four keys must be present with non-null values.
 * Writing emits all four keys in a fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.preciosespacios.ProductoStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class ProductoStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductoStorable>() {
    /**
     * A key's index here is its branch number in fromJson; for example, "precioVentaMaximo" at
     * index 3 selects the last branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "descripcion", "precioVentaMinimo", "precioVentaMaximo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "descripcion")

    /**
     * This single adapter is used for both precioVentaMinimo and precioVentaMaximo.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter<BigDecimal>(
            BigDecimal::class.java,
            emptySet(),
            "precioVentaMinimo"
        )

    /**
     * Each local stays null until its key is seen, and a repeated key overwrites the earlier
     * value. An explicit null on a known key throws unexpectedNull immediately, before the rest of
     * the object is read.
     */
    override fun fromJson(reader: JsonReader): ProductoStorable? {
        var id: Int? = null
        var descripcion: String? = null
        var precioVentaMinimo: BigDecimal? = null
        var precioVentaMaximo: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> descripcion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("descripcion", "descripcion", reader)
                2 -> precioVentaMinimo = bigDecimalAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("precioVentaMinimo", "precioVentaMinimo", reader)
                3 -> precioVentaMaximo = bigDecimalAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("precioVentaMaximo", "precioVentaMaximo", reader)
                -1 -> {
                    // A name that matches nothing is not consumed by selectName, so the name and
                    // its value are skipped explicitly and the unknown key is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported in constructor order, so {"descripcion":"x"} fails on id even
        // though both price keys are also absent.
        return ProductoStorable(
            id ?: throw Util.missingProperty("id", "id", reader),
            descripcion ?: throw Util.missingProperty("descripcion", "descripcion", reader),
            precioVentaMinimo ?: throw Util.missingProperty("precioVentaMinimo", "precioVentaMinimo", reader),
            precioVentaMaximo ?: throw Util.missingProperty("precioVentaMaximo", "precioVentaMaximo", reader)
        )
    }

    /**
     * A null ProductoStorable is refused rather than written as JSON null, so nullable values must
     * go through the nullSafe() wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value: ProductoStorable?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("descripcion")
        stringAdapter.toJson(writer, value.descripcion)
        writer.name("precioVentaMinimo")
        bigDecimalAdapter.toJson(writer, value.precioVentaMinimo)
        writer.name("precioVentaMaximo")
        bigDecimalAdapter.toJson(writer, value.precioVentaMaximo)
        writer.endObject()
    }

    /**
     * This is the printed label of the adapter, naming ProductoStorable.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "ProductoStorable" + ")"
}
