/*
 * Converts ModelItemContract to and from a JSON object with nine keys, named by the constants
 * below. Both directions share one options table and four delegate adapters, all created once from
 * the Moshi instance passed to the constructor. fromJson accepts the keys in any order, collecting
 * each into a nullable local, and builds the contract only after the object is closed. toJson
 * writes the keys in a fixed order and writes the value only when the item is visible or marked
 * for inclusion.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita.adapters

import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

private const val ID = "id"
private const val CODE = "code"
private const val TYPE = "type"
private const val VALUE = "value"
private const val IS_VISIBLE = "isVisible"
private const val INCLUDE_VALUE_IF_NOT_VISIBLE = "includeValueIfNotVisible"
private const val EXPRESSION_ERRORS = "expressionErrors"
private const val CONFIGURATION_ERRORS = "configurationErrors"
private const val PROCESSING_ERRORS = "processingErrors"

class ModelItemContractJsonAdapter(moshi: Moshi) : JsonAdapter<ModelItemContract>() {
    /**
     * selectName returns a key's position in this list, so the when branches in fromJson depend on
     * ID being 0 through PROCESSING_ERRORS being 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        ID, CODE, TYPE, VALUE, IS_VISIBLE, INCLUDE_VALUE_IF_NOT_VISIBLE,
        EXPRESSION_ERRORS, CONFIGURATION_ERRORS, PROCESSING_ERRORS
    )

    /**
     * One String adapter serves id, code and type, and a JSON null for any of them is turned into
     * an error in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), ID)

    /**
     * The value can have any JSON shape: Moshi's Any adapter yields maps for objects, lists for
     * arrays and Double for numbers, so 3 reads back as 3.0. nullSafe lets a JSON null pass
     * through as null.
     */
    private val anyAdapter: JsonAdapter<Any> =
        moshi.adapter<Any>(Any::class.java, emptySet(), VALUE).nullSafe()

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), IS_VISIBLE)

    /**
     * All three error lists share this adapter, and a JSON null or an absent key leaves the list
     * null rather than empty.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), EXPRESSION_ERRORS)

    override fun fromJson(reader: JsonReader): ModelItemContract {
        var id: String? = null
        var code: String? = null
        var schemaType: String? = null
        var value: Any? = null
        var isVisible: Boolean? = null
        var includeValueIfNotVisible: Boolean? = null
        var expressionErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        var processingErrors: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", ID, reader)
                1 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", CODE, reader)
                2 -> schemaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("SchemaTypes", TYPE, reader)
                // Unlike the other scalars, a null value is accepted here, and a repeated key
                // simply overwrites the earlier one.
                3 -> value = anyAdapter.fromJson(reader)
                4 -> isVisible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisible", IS_VISIBLE, reader)
                5 -> includeValueIfNotVisible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("includeValueIfNotVisible", INCLUDE_VALUE_IF_NOT_VISIBLE, reader)
                6 -> expressionErrors = nullableListOfStringAdapter.fromJson(reader)
                7 -> configurationErrors = nullableListOfStringAdapter.fromJson(reader)
                8 -> processingErrors = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName has not consumed an unmatched name, so both the name and its
                    // value are skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required keys are checked only after endObject, so the whole object is consumed first.
        // The first absent key in argument order is reported: if both code and isVisible are
        // missing, the error names code.
        return ModelItemContract(
            id = id ?: throw Util.missingProperty("id", ID, reader),
            code = code ?: throw Util.missingProperty("code", CODE, reader),
            type = schemaType ?: throw Util.missingProperty("SchemaTypes", TYPE, reader),
            value = value,
            isVisible = isVisible ?: throw Util.missingProperty("isVisible", IS_VISIBLE, reader),
            includeValueIfNotVisible = includeValueIfNotVisible ?: throw Util.missingProperty("includeValueIfNotVisible", INCLUDE_VALUE_IF_NOT_VISIBLE, reader),
            expressionErrors = expressionErrors,
            configurationErrors = configurationErrors,
            processingErrors = processingErrors
        )
    }

    override fun toJson(writer: JsonWriter, value: ModelItemContract?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name(ID)
        stringAdapter.toJson(writer, value.id)
        writer.name(CODE)
        stringAdapter.toJson(writer, value.code)
        writer.name(TYPE)
        stringAdapter.toJson(writer, value.type)
        writer.name(IS_VISIBLE)
        booleanAdapter.toJson(writer, value.isVisible)
        writer.name(INCLUDE_VALUE_IF_NOT_VISIBLE)
        booleanAdapter.toJson(writer, value.includeValueIfNotVisible)

        // The value is only written when visible or explicitly included.
        if (value.isVisible || value.includeValueIfNotVisible) {
            // With isVisible false and includeValueIfNotVisible true the key is written. With both
            // false no value key appears, and reading that output back leaves value null.
            writer.name(VALUE)
            anyAdapter.toJson(writer, value.value)
        }

        // A null list is passed to the list adapter as it is, rather than being replaced by an
        // empty array.
        writer.name(EXPRESSION_ERRORS)
        nullableListOfStringAdapter.toJson(writer, value.expressionErrors)
        writer.name(CONFIGURATION_ERRORS)
        nullableListOfStringAdapter.toJson(writer, value.configurationErrors)
        writer.name(PROCESSING_ERRORS)
        nullableListOfStringAdapter.toJson(writer, value.processingErrors)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ModelItemContract)"
}
