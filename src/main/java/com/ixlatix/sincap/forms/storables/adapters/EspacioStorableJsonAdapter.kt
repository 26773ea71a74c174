/*
 * Converts EspacioStorable objects to and from a JSON object holding three required integers:
 * puerta, nivel and frente. One Int adapter from the supplied Moshi reads and writes all three.
 * Reading takes the keys in any order, skips unknown ones and builds the object only once every
 * key has been seen with a non-null value.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.preciosespacios.EspacioStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for EspacioStorable.
 */
class EspacioStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EspacioStorable>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "puerta",
        "nivel",
        "frente",
    )

    /**
     * The primitive Int adapter is shared by all three properties, although it was looked up under
     * the name puerta.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "puerta",
    )

    /**
     * The capacity of 37 is 21 prefix characters, 15 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(").append("EspacioStorable").append(')')
        }

    /**
     * For example, {"puerta":1,"nivel":2} fails with missingProperty for frente after endObject,
     * while {"puerta":null,...} fails at once with unexpectedNull. A number outside the Int range
     * fails inside the reader.
     */
    override fun fromJson(reader: JsonReader): EspacioStorable {
        var puerta: Int? = null
        var nivel: Int? = null
        var frente: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    puerta = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("puerta", "puerta", reader)
                1 ->
                    nivel = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("nivel", "nivel", reader)
                2 ->
                    frente = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("frente", "frente", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EspacioStorable(
            puerta = puerta ?: throw Util.missingProperty("puerta", "puerta", reader),
            nivel = nivel ?: throw Util.missingProperty("nivel", "nivel", reader),
            frente = frente ?: throw Util.missingProperty("frente", "frente", reader),
        )
    }

    /**
     * The three integers are always written in the order puerta, nivel, frente; a null object
     * throws instead of writing anything.
     */
    override fun toJson(writer: JsonWriter, value_: EspacioStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("puerta")
        intAdapter.toJson(writer, value_.puerta)
        writer.name("nivel")
        intAdapter.toJson(writer, value_.nivel)
        writer.name("frente")
        intAdapter.toJson(writer, value_.frente)
        writer.endObject()
    }
}
