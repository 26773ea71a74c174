/*
 * Converts ImageScheme objects to and from JSON objects with Moshi. fromJson reads the keys once
 * against a fixed options table and keeps decoded values in nullable locals. It builds the
 * ImageScheme only after the object closes, throwing for any required key that never appeared.
 * toJson writes all fourteen keys in a fixed order, including "type", which reading skips.
 * isVisible may be a String or a Boolean, and maxSize a String or an Int; each keeps its JSON kind
 * on a round trip.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.ImageScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * There is no optional field: every key except type is required, so all thirteen of them must
 * appear in the input object.
 */
class ImageSchemeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ImageScheme>() {
    /**
     * selectName returns the position in this list, so index 10 is maxSize and index 13 is
     * allowGallery. Reordering or inserting keys means renumbering the when branches in fromJson
     * to match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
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
            "maxSize",
            "maxSizeExpression",
            "allowCamera",
            "allowGallery",
        )
    /**
     * One String adapter serves every string key and the string form of maxSize; the trailing "id"
     * only labels Moshi's error if no adapter can be found.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(
            SchemaTypes::class.java,
            emptySet(),
            "type",
        )
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "isVisibleExpression",
        )
    /**
     * Used for a numeric maxSize. Moshi's int adapter reads through nextInt, so a number with a
     * fraction, such as 2.5, or one beyond Int range fails instead of being truncated.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "maxSize",
        )

    /**
     * Yields "GeneratedJsonAdapter(ImageScheme)", which is 21 + 11 + 1 = 33 characters, matching
     * the capacity given to buildString.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ImageScheme").append(')')
    }

    /**
     * Keys may come in any order, and a repeated key keeps its last value. A required key given as
     * JSON null fails at once through unexpectedNull, while one left out fails only at the
     * constructor call after endObject.
     */
    override fun fromJson(reader: JsonReader): ImageScheme {
        reader.beginObject()

        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // Typed Any? because the stored value is either a String or a Boolean, decided by the
        // token found at read time.
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        // Typed Any? because the stored value is either a String or an Int, decided by the token
        // found at read time.
        var maxSize: Any? = null
        var maxSizeExpression: Boolean? = null
        var allowCamera: Boolean? = null
        var allowGallery: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue drops the whole value, nested objects and arrays included, so
                    // unknown keys never stop the parse.
                    reader.skipValue()
                }

                0 -> {
                    id =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                }

                1 -> {
                    name =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "name",
                            "name",
                            reader,
                        )
                }

                2 -> {
                    description =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "description",
                            "description",
                            reader,
                        )
                }

                // The "type" value is read past and dropped; nothing below passes a type to
                // ImageScheme.
                3 -> {
                    // Don't mind
                    reader.skipValue()
                }

                4 -> {
                    typeLabel =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "typeLabel",
                                "typeLabel",
                                reader,
                            )
                }

                5 -> {
                    icono =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "icono",
                                "icono",
                                reader,
                            )
                }

                6 -> {
                    code =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "code",
                            "code",
                            reader,
                        )
                }

                // A JSON string is kept as a String, and true or false as a Boolean. A null or any
                // other token throws DesSerializationException here rather than unexpectedNull.
                7 -> {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            isVisible = stringAdapter.fromJson(reader)
                        }

                        JsonReader.Token.BOOLEAN -> {
                            isVisible = booleanAdapter.fromJson(reader)
                        }

                        else -> throw DesSerializationException(
                            "isVisible has an non boolean or string value",
                            reader,
                        )
                    }
                }

                8 -> {
                    isVisibleExpression =
                        booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "isVisibleExpression",
                            "isVisibleExpression",
                            reader,
                        )
                }

                9 -> {
                    isGroup = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "isGroup",
                        "isGroup",
                        reader,
                    )
                }

                // The next token chooses the branch: "512" in quotes stays the String "512", while
                // 512 unquoted becomes the Int 512. A JSON null, boolean, object or array throws
                // DesSerializationException.
                10 -> {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            maxSize = stringAdapter.fromJson(reader)
                        }

                        JsonReader.Token.NUMBER -> {
                            maxSize = intAdapter.fromJson(reader)
                        }

                        else -> throw DesSerializationException(
                            "maxSize has an non boolean or string value",
                            reader,
                        )
                    }
                }

                11 -> {
                    maxSizeExpression =
                        booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "maxSizeExpression",
                            "maxSizeExpression",
                            reader,
                        )
                }

                12 -> {
                    allowCamera = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "allowCamera",
                        "allowCamera",
                        reader,
                    )
                }

                13 -> {
                    allowGallery = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "allowGallery",
                        "allowGallery",
                        reader,
                    )
                }
            }
        }
        // endObject moves the reader past the closing brace before validation, so the checks below
        // see every key the object held.
        reader.endObject()

        // Arguments are checked in order, so when several required keys are absent the exception
        // names the first of them. For example, with icono and allowCamera both missing, icono is
        // reported.
        return ImageScheme(
            id = id ?: throw missingProperty("id", "id", reader),
            name = name ?: throw missingProperty("name", "name", reader),
            description = description ?: throw missingProperty(
                "description",
                "description",
                reader,
            ),
            typeLabel = typeLabel ?: throw missingProperty("typeLabel", "typeLabel", reader),
            icono = icono ?: throw missingProperty("icono", "icono", reader),
            code = code ?: throw missingProperty("code", "code", reader),
            isVisible = isVisible ?: throw missingProperty("isVisible", "isVisible", reader),
            isVisibleExpression = isVisibleExpression ?: throw missingProperty(
                "isVisibleExpression",
                "isVisibleExpression",
                reader,
            ),
            isGroup = isGroup ?: throw missingProperty("isGroup", "isGroup", reader),
            maxSize = maxSize ?: throw missingProperty("maxSize", "maxSize", reader),
            maxSizeExpression = maxSizeExpression ?: throw missingProperty(
                "maxSizeExpression",
                "maxSizeExpression",
                reader,
            ),
            allowCamera = allowCamera ?: throw missingProperty("allowCamera", "allowCamera", reader),
            allowGallery = allowGallery ?: throw missingProperty("allowGallery", "allowGallery", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ImageScheme?,
    ) {
        // Only non-null input is accepted; callers that need null output wrap this adapter with
        // nullSafe().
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
        // type is written although fromJson discards it, so the output carries one key that
        // reading ignores.
        schemaTypesAdapter.toJson(writer, value_.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value_.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value_.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("isVisible")

        // A String is written as a JSON string and a Boolean as a literal. Any other type throws
        // SerializationException after the key name is already written, which leaves the output
        // incomplete.
        when (value_.isVisible) {
            is String -> {
                stringAdapter.toJson(writer, value_.isVisible)
            }

            is Boolean -> {
                booleanAdapter.toJson(writer, value_.isVisible)
            }

            else -> throw SerializationException(
                "Error trying serializing isVisible is ${value_.isVisible.javaClass.typeName} expected String or Boolean",
                writer,
            )
        }

        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value_.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value_.isGroup)
        writer.name("maxSize")

        // A String is written quoted and an Int as a bare number, so a value read as "512" goes
        // back out as "512", and 512 as 512. A Long or Double is not an Int, so it falls to the
        // else branch and throws after "maxSize" is already written.
        when (value_.maxSize) {
            is String -> {
                stringAdapter.toJson(writer, value_.maxSize)
            }

            is Int -> {
                intAdapter.toJson(writer, value_.maxSize)
            }

            else -> throw SerializationException(
                "Error trying serializing maxSize is ${value_.maxSize.javaClass.typeName} expected String or Integer",
                writer,
            )
        }

        // The last three fields are plain Booleans, written as true or false.
        writer.name("maxSizeExpression")
        booleanAdapter.toJson(writer, value_.maxSizeExpression)
        writer.name("allowCamera")
        booleanAdapter.toJson(writer, value_.allowCamera)
        writer.name("allowGallery")
        booleanAdapter.toJson(writer, value_.allowGallery)
        writer.endObject()
    }
}

/**
 * These file-private constants hold the same key strings that the options table and toJson spell
 * out inline.
 */
private const val ID = "id"

private const val NAME = "name"

private const val DESCRIPTION = "description"

private const val TYPE = "type"

private const val TYPE_LABEL = "typeLabel"

private const val ICONO = "icono"

private const val CODE = "code"

private const val IS_VISIBLE = "isVisible"

private const val IS_VISIBLE_EXPRESSION = "isVisibleExpression"

private const val IS_GROUP = "isGroup"

private const val MAX_SIZE = "maxSize"

private const val MAX_SIZE_EXPRESSION = "maxSizeExpression"

private const val ALLOW_CAMERA = "allowCamera"

private const val ALLOW_GALLERY = "allowGallery"
