/*
 * Converts a DataSourceScheme to and from a JSON object keyed Hash, DataSourceEmbebido, IdComando
 * and Parametros, delegating the parameter list to a list adapter that Moshi builds for
 * DataSourceParameterScheme. Reading fills nullable locals while skipping unknown keys, then
 * constructs the object once the closing brace is consumed; writing emits the four keys in that
 * same order.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceParameterScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.io.IOException

class DataSourceSchemeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DataSourceScheme>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Hash",
        "DataSourceEmbebido",
        "IdComando",
        "Parametros"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "Hash")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "DataSourceEmbebido")

    /**
     * Same String type as stringAdapter but declared nullable, so a null result for IdComando is
     * stored rather than rejected while reading.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "IdComando")

    /**
     * Built for List<DataSourceParameterScheme>, so each element is read and written through the
     * adapter Moshi resolves for DataSourceParameterScheme.
     */
    private val nullableListOfDataSourceParameterSchemeAdapter: JsonAdapter<List<DataSourceParameterScheme>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            DataSourceParameterScheme::class.java
        ), emptySet(), "Parametros")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): DataSourceScheme? {
        var hash: String? = null
        var dataSourceEmbebido: Boolean? = null
        var idComando: String? = null
        var parametros: List<DataSourceParameterScheme>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> hash = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("Hash", "Hash", reader)
                1 -> dataSourceEmbebido = booleanAdapter.fromJson(reader)
                    ?: throw unexpectedNull("DataSourceEmbebido", "DataSourceEmbebido", reader)
                2 -> idComando = nullableStringAdapter.fromJson(reader)
                3 -> parametros = nullableListOfDataSourceParameterSchemeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The nested lets build the result only when Hash, DataSourceEmbebido and IdComando are
        // all non-null, checking in that order, so with both Hash and IdComando absent the error
        // reports Hash; Parametros may stay null.
        hash?.let { dataSourceHash ->
            dataSourceEmbebido?.let { embebidoHap ->
                idComando?.let { idCommand ->
                    return DataSourceScheme(
                        hash = dataSourceHash,
                        dataSourceEmbebido = embebidoHap,
                        idComando = idCommand,
                        parametros = parametros
                    )
                } ?: throw missingProperty("idComando", "idComando", reader)
            } ?: throw missingProperty("DataSourceEmbebido", "DataSourceEmbebido", reader)
        } ?: throw missingProperty("Hash", "Hash", reader)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: DataSourceScheme?) {
        // A null value is rejected rather than written as JSON null; otherwise IdComando and
        // Parametros are passed to their nullable adapters even when they are null.
        value_.let { value_il ->
            if (value_il == null) {
                throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
            } else {
                writer.beginObject()
                writer.name("Hash")
                stringAdapter.toJson(writer, value_il.hash)
                writer.name("DataSourceEmbebido")
                booleanAdapter.toJson(writer, value_il.dataSourceEmbebido)
                writer.name("IdComando")
                nullableStringAdapter.toJson(writer, value_il.idComando)
                writer.name("Parametros")
                nullableListOfDataSourceParameterSchemeAdapter.toJson(writer, value_il.parametros)
                writer.endObject()
            }
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(DataSourceScheme)"
}
