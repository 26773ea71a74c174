/*
 * Converts an ExpressionScheme to and from a JSON object through Moshi, using string, boolean and
 * SchemaTypes adapters obtained once from the Moshi instance passed in. fromJson reads keys in any
 * order into local variables by their index in a fixed name table, skips unknown keys, and builds
 * the object only after the closing brace, once all eleven keys except "type" have been seen.
 * toJson writes every key in table order, including "type", which fromJson discards. "isVisible"
 * is accepted and written as either a string or a boolean.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ExpressionSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<ExpressionScheme>() {
    /**
     * Each name's position is the branch index used in fromJson, so "value" at position 10 is
     * handled by branch 10. Names and branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "description",
        "type",
        "typeLabel",
        "icono",
        "code",
        "isVisible",
        "isVisibleExpression",
        "isGroup",
        "value"
    )
    /**
     * This one string adapter serves every text key, including "value".
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(SchemaTypes::class.java, emptySet(), "type")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")

    /**
     * A capacity of 38 fits the result exactly: 21 characters of prefix, 16 for "ExpressionScheme"
     * and 1 for the parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(38).run {
            append("GeneratedJsonAdapter(").append("ExpressionScheme").append(')')
            this.toString()
        }
    }

    /**
     * A key that repeats keeps its last value. An explicit JSON null fails immediately for every
     * key except isVisible, which rejects it in its own branch.
     */
    override fun fromJson(reader: JsonReader): ExpressionScheme {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        var isVisible: Any? = null// boolean or String
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var value: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name yields -1, and its name and value are then both skipped so the
            // loop stays on key boundaries.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "id", "id",
                        reader
                    )
                }

                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "name", "name",
                        reader
                    )
                }

                2 -> description = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "description", "description",
                    reader
                )
                // The value is skipped to keep the reader aligned; the constructor below takes no
                // type argument.
                3 -> /*type skip it*/ reader.skipValue()
                4 -> typeLabel = stringAdapter.fromJson(
                    reader
                ) ?: throw unexpectedNull(
                    "typeLabel", "typeLabel",
                    reader
                )
                5 -> icono = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "icono", "icono",
                    reader
                )
                6 -> code = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "code", "code",
                    reader
                )
                // A string such as "x == 2" is stored as a String and true as a Boolean; any other
                // token, including null, throws DesSerializationException.
                7 -> when (reader.peek()) {
                    JsonReader.Token.STRING -> isVisible = stringAdapter.fromJson(reader)
                    JsonReader.Token.BOOLEAN -> isVisible = booleanAdapter.fromJson(reader)
                    else -> throw DesSerializationException(
                        "isVisible has an non boolean or string value",
                        reader
                    )
                }

                8 -> isVisibleExpression = booleanAdapter.fromJson(
                    reader
                ) ?: throw unexpectedNull(
                    "isVisibleExpression", "isVisibleExpression",
                    reader
                )

                9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "isGroup", "isGroup",
                    reader
                )

                // The exception gets "value__" as the property name and "value" as the JSON name,
                // so the messages can differ between the two labels.
                10 -> value = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "value__", "value",
                    reader
                )
            }
        }
        // Missing keys are reported only here, after the whole object has been consumed, in the
        // order the arguments are listed.
        reader.endObject()
        return ExpressionScheme(
            id = id ?: throw missingProperty("id", "id", reader),
            name = name ?: throw missingProperty("name", "name", reader),
            description = description ?: throw missingProperty(
                "description",
                "description",
                reader
            ),
            typeLabel = typeLabel ?: throw missingProperty("typeLabel", "typeLabel", reader),
            icono = icono ?: throw missingProperty("icono", "icono", reader),
            code = code ?: throw missingProperty("code", "code", reader),
            isVisible = isVisible ?: throw missingProperty("isVisible", "isVisible", reader),
            isVisibleExpression = isVisibleExpression
                ?: throw missingProperty("isVisibleExpression", "isVisibleExpression", reader),
            isGroup = isGroup ?: throw missingProperty("isGroup", "isGroup", reader),
            value = value ?: throw missingProperty("value__", "value", reader)
        )
    }

    /**
     * A null argument throws; use nullSafe to allow writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: ExpressionScheme?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("type")
        // type is written from the object even though fromJson ignores this key on input.
        schemaTypesAdapter.toJson(writer, value.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("isVisible")
        // isVisible is written according to its runtime class; an Int, for example, throws a
        // SerializationException that names java.lang.Integer.
        when (value.isVisible) {
            is String -> stringAdapter.toJson(writer, value.isVisible)
            is Boolean -> booleanAdapter.toJson(writer, value.isVisible)
            else -> throw SerializationException(
                "Error trying serializing isVisible is ${value.isVisible.javaClass.typeName} expected String or Boolean",
                writer
            )
        }
        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value.isGroup)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
