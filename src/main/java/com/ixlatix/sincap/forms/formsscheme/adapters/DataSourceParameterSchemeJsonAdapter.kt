/*
 * Converts a DataSourceParameterScheme to and from a JSON object with the capitalized keys Nombre
 * and Value, using one string adapter for both. Reading collects each value into a nullable local,
 * skips any other key, and builds the result only after the object closes; writing emits both keys
 * in the same order.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceParameterScheme
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.io.IOException

class DataSourceParameterSchemeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DataSourceParameterScheme>() {
    /**
     * selectName returns 0 for Nombre and 1 for Value; matching is exact, so a lowercase nombre
     * falls into the unknown-name branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Nombre", "Value")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "nombre")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): DataSourceParameterScheme? {
        var nombre: String? = null
        var value: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> nombre = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "Nombre",
                    "Nombre",
                    reader
                )
                1 -> value = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "Value",
                    "Value",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return DataSourceParameterScheme(
            nombre = nombre ?: throw missingProperty("Nombre", "Nombre", reader),
            value = value ?: throw missingProperty("Value", "Value", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: DataSourceParameterScheme?) {
        // A null parameter is rejected instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Nombre")
        stringAdapter.toJson(writer, value.nombre)
        writer.name("Value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DataSourceParameterScheme)"
}
