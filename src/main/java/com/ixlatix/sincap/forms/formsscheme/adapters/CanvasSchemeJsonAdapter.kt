/*
 * Converts CanvasScheme objects to and from JSON objects through Moshi, using value adapters
 * obtained once from the Moshi instance at construction. Reading matches each name against a fixed
 * option table and stores each recognized value in a nullable local, skipping the type and any
 * unknown name. Only after the closing brace does it build the result, failing on any required
 * value that never appeared. isVisible, height and width are held as Any so they can carry either
 * a literal or a text form, and writing checks their runtime type to pick the matching adapter.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.io.IOException

class CanvasSchemeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CanvasScheme>() {
    /**
     * selectName returns the position of the matched name in this list, so the numbered branches
     * in fromJson depend on this exact order; a new name must be appended, or the branches
     * renumbered.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "description", "type", "typeLabel", "icono", "code", "isVisible",
        "isVisibleExpression", "isGroup", "height", "heightExpression", "width", "widthExpression"
    )

    /**
     * Each of these adapters serves every property of its value type, not only the property named
     * in its lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> = moshi.adapter(SchemaTypes::class.java, emptySet(), "type")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CanvasScheme? {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // Typed Any because the JSON may hold either a boolean or a string here; height and width
        // below follow the same pattern with Int or String.
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var height: Any? = null
        var heightExpression: Boolean? = null
        var width: Any? = null
        var widthExpression: Boolean? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
                2 -> description =
                    stringAdapter.fromJson(reader) ?: throw unexpectedNull("description", "description", reader)
                // The type is not read from the JSON.
                3 -> reader.skipValue()
                4 -> typeLabel =
                    stringAdapter.fromJson(reader) ?: throw unexpectedNull("typeLabel", "typeLabel", reader)
                5 -> icono = stringAdapter.fromJson(reader) ?: throw unexpectedNull("icono", "icono", reader)
                6 -> code = stringAdapter.fromJson(reader) ?: throw unexpectedNull("code", "code", reader)
                // Only a boolean or a string token is accepted; a number, array, object or null
                // token raises DesSerializationException before the value is consumed.
                7 -> when (reader.peek()) {
                    Token.BOOLEAN -> isVisible = booleanAdapter.fromJson(reader)
                    Token.STRING -> isVisible = stringAdapter.fromJson(reader)
                    else -> throw DesSerializationException(
                        "isVisible has an non boolean or string value",
                        reader
                    )
                }
                8 -> isVisibleExpression =
                    booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
                9 -> isGroup =
                    booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isGroup", "isGroup", reader)
                // A number token is read as Int. A string token is converted where possible: "120"
                // becomes 120, "12.5" or "auto" stay strings because toInt fails, and "" becomes
                // 0. Any other token, including null, raises DesSerializationException.
                10 -> when (reader.peek()) {
                    Token.NUMBER -> height = intAdapter.fromJson(reader)
                    Token.STRING -> {
                        val text = stringAdapter.fromJson(reader)
                        // Numeric strings become Int, other non-empty strings are kept as they are.
                        height = if (text.isNullOrEmpty()) 0 else runCatching { text.toInt() }.getOrDefault(text)
                    }
                    else -> throw DesSerializationException(
                        "height has an non int or string value",
                        reader
                    )
                }
                11 -> heightExpression =
                    booleanAdapter.fromJson(reader) ?: throw unexpectedNull("heightExpression", "heightExpression", reader)
                // Same conversion as height: "80" gives 80, "fill" stays a string, and an empty
                // string gives 0.
                12 -> when (reader.peek()) {
                    Token.NUMBER -> width = intAdapter.fromJson(reader)
                    Token.STRING -> {
                        val text = stringAdapter.fromJson(reader)
                        // Numeric strings become Int, other non-empty strings are kept as they are.
                        width = if (text.isNullOrEmpty()) 0 else runCatching { text.toInt() }.getOrDefault(text)
                    }
                    else -> throw DesSerializationException(
                        "width has an non int or string value",
                        reader
                    )
                }
                13 -> widthExpression =
                    booleanAdapter.fromJson(reader) ?: throw unexpectedNull("widthExpression", "widthExpression", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed as well; otherwise the next selectName would land
                    // on this value instead of on a name.
                    reader.skipValue()
                }
            }
        }

        // Consuming the closing brace leaves the reader positioned for the caller, for example at
        // the next element of an enclosing array.
        reader.endObject()
        // Required properties are checked in this order, so the error names the first missing one;
        // type is not passed here, so CanvasScheme supplies its own value.
        return CanvasScheme(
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
            isVisibleExpression = isVisibleExpression ?: throw missingProperty(
                "isVisibleExpression",
                "isVisibleExpression",
                reader
            ),
            isGroup = isGroup ?: throw missingProperty("isGroup", "isGroup", reader),
            height = height ?: throw missingProperty("height", "height", reader),
            heightExpression = heightExpression ?: throw missingProperty(
                "heightExpression",
                "heightExpression",
                reader
            ),
            width = width ?: throw missingProperty("width", "width", reader),
            widthExpression = widthExpression ?: throw missingProperty(
                "widthExpression",
                "widthExpression",
                reader
            )
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: CanvasScheme?) {
        // Null is rejected rather than written as JSON null; callers that need null output wrap
        // this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("type")
        schemaTypesAdapter.toJson(writer, value_.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value_.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value_.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)

        writer.name("isVisible")

        // Because isVisible is Any, its runtime type selects the adapter. Any other type raises
        // SerializationException naming that type, after the name isVisible has already been
        // written.
        when (value_.isVisible) {
            is String -> stringAdapter.toJson(writer, value_.isVisible)
            is Boolean -> booleanAdapter.toJson(writer, value_.isVisible)
            else -> throw SerializationException(
                "Error trying serializing isVisible is ${value_.isVisible.javaClass.typeName} expected String or Boolean",
                writer
            )
        }

        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value_.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value_.isGroup)
        writer.name("height")

        // Height keeps the form it was read in: an Int is written as a JSON number and a String
        // such as "auto" as a JSON string.
        when (value_.height) {
            is String -> stringAdapter.toJson(writer, value_.height)
            is Int -> intAdapter.toJson(writer, value_.height)
            else -> throw SerializationException(
                "Error trying serializing height is ${value_.height.javaClass.typeName} expected String or Integer",
                writer
            )
        }

        writer.name("heightExpression")
        booleanAdapter.toJson(writer, value_.heightExpression)
        writer.name("width")

        // Width follows the same runtime-type rule as height.
        when (value_.width) {
            is String -> stringAdapter.toJson(writer, value_.width)
            is Int -> intAdapter.toJson(writer, value_.width)
            else -> throw SerializationException(
                "Error trying serializing width is ${value_.width.javaClass.typeName} expected String or Integer",
                writer
            )
        }
        writer.name("widthExpression")
        booleanAdapter.toJson(writer, value_.widthExpression)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CanvasScheme)"
}
