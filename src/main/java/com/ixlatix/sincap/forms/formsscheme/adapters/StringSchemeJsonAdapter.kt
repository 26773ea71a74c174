/*
 * Converts StringScheme values to and from JSON objects with Moshi. Keys can be read in any order,
 * and they are always written in one fixed order. fromJson matches each key to its index in the
 * options table and stores its value in a nullable local. It builds the StringScheme only after
 * the object closes, so a missing key is reported once every key has been read. isVisible,
 * minLength and maxLength can each hold a string or a plain value, and both directions pick the
 * delegate adapter by the token or runtime type they find. The delegate adapters are created once
 * in the constructor and reused by every call.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * An instance keeps no per-call state: the fields are fixed vals and fromJson works only on
 * locals.
 */
class StringSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<StringScheme>() {
    /**
     * The order of these names sets the indices that selectName returns in fromJson: "id" is 0 and
     * "defaultValueExpression" is 17. Adding or reordering a name means moving the matching when
     * branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "description", "type", "typeLabel", "icono", "code",
        "isVisible", "isVisibleExpression", "isGroup", "usePattern", "pattern",
        "minLength", "minLengthExpression", "maxLength", "maxLengthExpression",
        "defaultValue", "defaultValueExpression"
    )

    /**
     * The last argument only names a field in Moshi's error messages. This one adapter serves
     * every string property, not just id.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "id")
    /**
     * Built for the primitive int type, so it reads only JSON numbers that fit an Int. It serves
     * both minLength and maxLength.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet<Annotation>(), "minLength")
    /**
     * Shared by every boolean property, including isVisible when that key holds a boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet<Annotation>(), "isVisibleExpression")

    /**
     * Returns a fixed label for debugging, not the JSON of any value.
     */
    override fun toString(): String = "GeneratedJsonAdapter(StringScheme)"

    /**
     * Reads one JSON object into a StringScheme. If a key appears twice, the later value
     * overwrites the earlier one. Keys that are not in options are skipped rather than rejected.
     */
    override fun fromJson(reader: JsonReader): StringScheme {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // Typed Any? because the JSON may supply either a string or a boolean here. minLength and
        // maxLength are typed the same way to hold a string or an integer.
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var usePattern: Boolean? = null
        var pattern: String? = null
        var minLength: Any? = null
        var minLengthExpression: Boolean? = null
        var maxLength: Any? = null
        var maxLengthExpression: Boolean? = null
        var defaultValue: String? = null
        var defaultValueExpression: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options. For an unlisted key it returns -1
            // and leaves the name unread.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required string fails here, naming the key, instead
                // of being treated as a missing key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                // "type" is accepted but ignored
                3 -> reader.skipValue()
                4 -> typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
                5 -> icono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icono", "icono", reader)
                6 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                // The next token picks the adapter. "isVisible": true stores a Boolean and
                // "isVisible": "yes" stores a String. A null, number, array or object throws
                // DesSerializationException.
                7 -> isVisible = when (reader.peek()) {
                    JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
                    JsonReader.Token.BOOLEAN -> booleanAdapter.fromJson(reader)
                    else -> throw DesSerializationException("isVisible has an non boolean or string value", reader = reader)
                }
                8 -> isVisibleExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
                9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGroup", "isGroup", reader)
                10 -> usePattern = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usePattern", "usePattern", reader)
                11 -> pattern = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pattern", "pattern", reader)
                // "minLength": 5 peeks NUMBER and stores the Int 5, while "minLength": "10" peeks
                // STRING and stores the String "10" unchanged. No conversion between the two forms
                // happens here.
                12 -> minLength = when (reader.peek()) {
                    JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
                    JsonReader.Token.NUMBER -> intAdapter.fromJson(reader)
                    else -> throw DesSerializationException("minLength has an non boolean or string value", reader = reader)
                }
                13 -> minLengthExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minLengthExpression", "minLengthExpression", reader)
                // Same rule as minLength: a string stays a String and a number becomes an Int.
                14 -> maxLength = when (reader.peek()) {
                    JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
                    JsonReader.Token.NUMBER -> intAdapter.fromJson(reader)
                    else -> throw DesSerializationException("maxLength has an non boolean or string value", reader = reader)
                }
                15 -> maxLengthExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxLengthExpression", "maxLengthExpression", reader)
                16 -> defaultValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("defaultValue", "defaultValue", reader)
                17 -> defaultValueExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("defaultValueExpression", "defaultValueExpression", reader)
                -1 -> {
                    // skipName is needed because selectName left the unmatched name unread.
                    // Skipping the value then moves the reader on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before any required-key check runs.
        reader.endObject()
        // All 17 values must have been seen. The checks run in argument order, so an object
        // missing both id and code reports id.
        return StringScheme(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            typeLabel = typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel", reader),
            icono = icono ?: throw Util.missingProperty("icono", "icono", reader),
            code = code ?: throw Util.missingProperty("code", "code", reader),
            isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
            isVisibleExpression = isVisibleExpression ?: throw Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader),
            isGroup = isGroup ?: throw Util.missingProperty("isGroup", "isGroup", reader),
            usePattern = usePattern ?: throw Util.missingProperty("usePattern", "usePattern", reader),
            pattern = pattern ?: throw Util.missingProperty("pattern", "pattern", reader),
            minLength = minLength ?: throw Util.missingProperty("minLength", "minLength", reader),
            minLengthExpression = minLengthExpression ?: throw Util.missingProperty("minLengthExpression", "minLengthExpression", reader),
            maxLength = maxLength ?: throw Util.missingProperty("maxLength", "maxLength", reader),
            maxLengthExpression = maxLengthExpression ?: throw Util.missingProperty("maxLengthExpression", "maxLengthExpression", reader),
            defaultValue = defaultValue ?: throw Util.missingProperty("defaultValue", "defaultValue", reader),
            defaultValueExpression = defaultValueExpression ?: throw Util.missingProperty("defaultValueExpression", "defaultValueExpression", reader)
        )
    }

    /**
     * Writes every property of a non-null StringScheme as one JSON object. The "type" key that
     * fromJson skips is never written.
     */
    override fun toJson(writer: JsonWriter, value: StringScheme?) {
        // Rejects null instead of writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in this fixed order, whatever order they were read in.
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("isVisible")
        // The value's runtime type picks the adapter, mirroring fromJson. Any other type, such as
        // an Int here, throws SerializationException naming that type.
        when (value.isVisible) {
            is String -> stringAdapter.toJson(writer, value.isVisible)
            is Boolean -> booleanAdapter.toJson(writer, value.isVisible)
            else -> throw SerializationException(
                "Error trying serializing isVisible is ${value.isVisible::class.java.typeName} expected String or Boolean",
                writer = writer
            )
        }
        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value.isGroup)
        writer.name("usePattern")
        booleanAdapter.toJson(writer, value.usePattern)
        writer.name("pattern")
        stringAdapter.toJson(writer, value.pattern)
        writer.name("minLength")
        // Only String and Int are accepted. The is checks match the exact runtime type, so a Long
        // or Double with the same numeric value falls to the error branch.
        when (value.minLength) {
            is String -> stringAdapter.toJson(writer, value.minLength)
            is Int -> intAdapter.toJson(writer, value.minLength)
            else -> throw SerializationException(
                "Error trying serializing minLength is ${value.minLength::class.java.typeName} expected String or Integer",
                writer = writer
            )
        }
        writer.name("minLengthExpression")
        booleanAdapter.toJson(writer, value.minLengthExpression)
        writer.name("maxLength")
        // Same rule as minLength: a String is written as a JSON string, an Int as a number, and
        // anything else throws.
        when (value.maxLength) {
            is String -> stringAdapter.toJson(writer, value.maxLength)
            is Int -> intAdapter.toJson(writer, value.maxLength)
            else -> throw SerializationException(
                "Error trying serializing maxLength is ${value.maxLength::class.java.typeName} expected String or Integer",
                writer = writer
            )
        }
        writer.name("maxLengthExpression")
        booleanAdapter.toJson(writer, value.maxLengthExpression)
        writer.name("defaultValue")
        // defaultValue is always written as a string, unlike the mixed-type length fields above.
        stringAdapter.toJson(writer, value.defaultValue)
        writer.name("defaultValueExpression")
        booleanAdapter.toJson(writer, value.defaultValueExpression)
        // Closes the object. The writer is not flushed or closed here, so the caller keeps
        // ownership of it.
        writer.endObject()
    }
}
