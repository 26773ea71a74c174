/*
 * Converts NumberScheme objects to and from JSON objects for Moshi. It fetches one delegate
 * adapter per value type from the Moshi instance at construction and reuses it for every field of
 * that type. fromJson walks the object key by key, matches each name against the options table by
 * index and keeps each value in a nullable local. Only after endObject does it build the
 * NumberScheme, failing on any required field that never appeared. isVisible, minValue, maxValue,
 * defaultValue and decimals each accept more than one JSON token type. toJson writes every field
 * in a fixed order, choosing the delegate for mixed fields by their runtime type.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.utils.BigDecimalUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

/**
 * The Moshi instance is used only inside the property initializers below, so any BigDecimal or
 * SchemaTypes adapter must already be registered on it when this adapter is created.
 */
class NumberSchemeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NumberScheme>() {
    /**
     * The position of each name here is the index selectName returns, and fromJson branches on
     * those indices 0 to 19. Inserting, removing or reordering a name shifts every later branch
     * onto the wrong field.
     */
    private val options: Options = Options.of(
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
        "checkMin",
        "minValue",
        "minValueExpression",
        "checkMax",
        "maxValue",
        "maxValueExpression",
        "decimals",
        "defaultValue",
        "defaultValueExpression",
        "isCurrency"
    )

    /**
     * This single adapter serves every String field, and the string branches of the mixed fields,
     * despite the field name passed in the lookup.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id"
        )

    /**
     * Used only by toJson, because fromJson skips the "type" value.
     */
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(
            SchemaTypes::class.java,
            emptySet(),
            "type"
        )

    /**
     * Fetched for the primitive boolean type and shared by all boolean fields and the boolean
     * branch of isVisible.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "isVisibleExpression"
        )

    /**
     * Used only for decimals, in both directions, when the JSON token is a number.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            emptySet(),
            "decimals"
        )

    /**
     * Reads numeric tokens of minValue, maxValue and defaultValue and writes those fields when
     * they hold a BigDecimal.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(
            BigDecimal::class.java,
            emptySet(),
            "defaultValue"
        )

    /**
     * Requested with exactly the same type and arguments as bigDecimalAdapter. It is used only
     * where minValue or maxValue is JSON null on input or null on output.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(
            BigDecimal::class.java,
            emptySet(),
            "defaultValue"
        )

    /**
     * Yields "GeneratedJsonAdapter(NumberScheme)", which is 20 + 1 + 12 + 1 = 34 characters,
     * matching the initial builder capacity.
     */
    override fun toString(): String =
        buildString(34) {
            append("GeneratedJsonAdapter")
            append('(')
            append("NumberScheme")
            append(')')
            toString()
        }


    /**
     * Reads a single JSON object. Keys may arrive in any order. When a key repeats, the later
     * value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): NumberScheme {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // isVisible holds either a Boolean or a String, depending on the token that was read,
        // hence Any?.
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var checkMin: Boolean? = null
        // minValue and maxValue are the only fields allowed to stay null. Both absence and a JSON
        // null leave them null in the result.
        var minValue: Any? = null
        var minValueExpression: Boolean? = null
        var checkMax: Boolean? = null
        var maxValue: Any? = null
        var maxValueExpression: Boolean? = null
        var decimals: Int? = null
        // defaultValue ends up as a BigDecimal, a non-numeric String or the zero-based fallback
        // for an empty string.
        var defaultValue: Any? = null
        var defaultValueExpression: Boolean? = null
        var isCurrency: Boolean? = null

        reader.beginObject()

        // selectName yields the index of a known name from options, or -1 for any other key, so
        // the when below covers every outcome.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required string is turned into an error at once, rather than
                // being treated as absent.
                0 ->
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id",
                        reader
                    )

                1 ->
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader
                    )

                2 ->
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description",
                        "description",
                        reader
                    )

                // "type" is not read back
                3 -> reader.skipValue()

                4 ->
                    typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "typeLabel",
                        "typeLabel",
                        reader
                    )

                5 ->
                    icono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "icono",
                        "icono",
                        reader
                    )

                6 ->
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "code",
                        "code",
                        reader
                    )

                // Peeking first lets the token type choose the delegate. A null, number, array or
                // object here raises DesSerializationException.
                7 ->
                    isVisible = when (reader.peek()) {
                        JsonReader.Token.BOOLEAN ->
                            booleanAdapter.fromJson(reader)

                        // Any string is stored as it is, without checking its content.
                        JsonReader.Token.STRING ->
                            stringAdapter.fromJson(reader)

                        else ->
                            throw DesSerializationException(
                                "isVisible has an non boolean or string value",
                                reader
                            )
                    }

                // From here on, each boolean field rejects a JSON null with the same
                // unexpectedNull error as the string fields.
                8 ->
                    isVisibleExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isVisibleExpression",
                        "isVisibleExpression",
                        reader
                    )

                9 ->
                    isGroup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isGroup",
                        "isGroup",
                        reader
                    )

                10 ->
                    checkMin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "checkMin",
                        "checkMin",
                        reader
                    )

                // Token type decides the stored type. A number becomes a BigDecimal, a null stays
                // null and a string is parsed as below.
                11 ->
                    minValue = when (reader.peek()) {
                        // Example: 10.5 in JSON is stored as BigDecimal 10.5.
                        JsonReader.Token.NUMBER ->
                            bigDecimalAdapter.fromJson(reader)
                        // JSON null is passed to the nullable adapter so that minValue can end as
                        // null.
                        JsonReader.Token.NULL ->
                            nullableBigDecimalAdapter.fromJson(reader)
                        // Strings that are not numbers are kept as they are
                        JsonReader.Token.STRING ->
                            stringAdapter.fromJson(reader)?.takeIf {
                                // An empty string becomes null here, so the elvis fallback below
                                // supplies Results.defaultNumberMinValue instead.
                                it.isNotEmpty()
                            }?.let { text ->
                                runCatching {
                                    // Numeric text such as "12.5" becomes BigDecimal 12.5. Text
                                    // with spaces or letters, such as " 5" or "x+1", makes the
                                    // conversion throw.
                                    text.toBigDecimal()
                                }.getOrElse {
                                    // Whatever exception toBigDecimal raised, the original text is
                                    // kept as a String value.
                                    text
                                }
                            }?: Results.defaultNumberMinValue
                        else ->
                            throw DesSerializationException(
                                "minValue has an non null, integer or string value, received " + JsonReader.Token.NUMBER,
                                reader
                            )
                    }

                // Read independently of minValue. Nothing here checks that the two fields agree.
                12 ->
                    minValueExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "minValueExpression",
                        "minValueExpression",
                        reader
                    )

                13 ->
                    checkMax = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "checkMax",
                        "checkMax",
                        reader
                    )

                // Same token rules as minValue. An empty string falls back to
                // Results.defaultNumberMaxValue instead.
                14 ->
                    maxValue = when (reader.peek()) {
                        JsonReader.Token.NUMBER ->
                            bigDecimalAdapter.fromJson(reader)
                        JsonReader.Token.NULL ->
                            nullableBigDecimalAdapter.fromJson(reader)
                        // Example: "100" becomes BigDecimal 100, "" becomes the default max, and
                        // "limit" stays the String "limit".
                        JsonReader.Token.STRING ->
                            stringAdapter.fromJson(reader)?.takeIf {
                                it.isNotEmpty()
                            }?.let { text ->
                                runCatching {
                                    text.toBigDecimal()
                                }.getOrElse {
                                    text
                                }
                            }?: Results.defaultNumberMaxValue
                        else ->
                            throw DesSerializationException(
                                "maxValue has an non integer or string or null value",
                                reader
                            )
                    }

                // Required boolean, read the same way as the other flags.
                15 ->
                    maxValueExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxValueExpression",
                        "maxValueExpression",
                        reader
                    )

                // decimals must end up as an Int. Unlike the BigDecimal fields, unparsable text is
                // an error, not a value kept as a String.
                16 ->
                    decimals = when (reader.peek()) {
                        // The number token is handed to the Int adapter, which rejects values it
                        // cannot represent as an Int.
                        JsonReader.Token.NUMBER ->
                            intAdapter.fromJson(reader)

                        JsonReader.Token.STRING ->
                            stringAdapter.fromJson(reader)?.takeIf {
                                // An empty string becomes null, and the trailing elvis turns it
                                // into 0 decimals.
                                it.isNotEmpty()
                            }?.runCatching {
                                // Example: "2" gives 2, while "2.5" or "two" throw
                                // NumberFormatException and reach the getOrElse below.
                                toInt()
                            }?.getOrElse {
                                // A non-integer string fails the whole read instead of being kept
                                // as text.
                                throw DesSerializationException("defaultValueExpression has an non int or string value", reader)
                            }?: 0
                        else ->
                            throw DesSerializationException(
                                "defaultValueExpression has an non int or string value",
                                reader
                            )
                    }

                // Unlike minValue and maxValue, there is no null branch, so a JSON null here
                // reaches the else branch and throws.
                17 ->
                    defaultValue = when (reader.peek()) {
                        JsonReader.Token.NUMBER ->
                            bigDecimalAdapter.fromJson(reader)
                        JsonReader.Token.STRING ->
                            stringAdapter.fromJson(reader)?.takeIf {
                                // Empty text falls back to the value built by
                                // BigDecimalUtils.create(0, 0). Numeric text becomes a BigDecimal,
                                // and any other text stays a String.
                                it.isNotEmpty()
                            }?.let { text ->
                                runCatching {
                                    text.toBigDecimal()
                                }.getOrElse {
                                    text
                                }
                            }?: BigDecimalUtils.create(0, 0)
                        else ->
                            throw DesSerializationException(
                                "defaultValueExpression has an non number or string value",
                                reader
                            )
                    }

                // Required boolean, read the same way as the other flags.
                18 ->
                    defaultValueExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "defaultValueExpression",
                        "defaultValueExpression",
                        reader
                    )

                // Last known index. It must stay in step with the final entry of options.
                19 ->
                    isCurrency = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isCurrency",
                        "isCurrency",
                        reader
                    )

                -1 -> {
                    // For an unknown name, selectName has not consumed it, so both the name and
                    // its value must be skipped to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Consumes the closing brace. Checking for required fields happens only after the whole
        // object has been read.
        reader.endObject()

        // Every local except minValue and maxValue must be non-null here, otherwise
        // missingProperty names the absent key. "type" is not passed to the constructor at all.
        return NumberScheme(
            id = id ?: throw Util.missingProperty(
                "id",
                "id",
                reader
            ),
            name = name ?: throw Util.missingProperty(
                "name",
                "name",
                reader
            ),
            description = description ?: throw Util.missingProperty(
                "description",
                "description",
                reader
            ),
            typeLabel = typeLabel ?: throw Util.missingProperty(
                "typeLabel",
                "typeLabel",
                reader
            ),
            icono = icono ?: throw Util.missingProperty(
                "icono",
                "icono",
                reader
            ),
            code = code ?: throw Util.missingProperty(
                "code",
                "code",
                reader
            ),
            isVisible = isVisible ?: throw Util.missingProperty(
                "isVisible",
                "isVisible",
                reader
            ),
            isVisibleExpression = isVisibleExpression ?: throw Util.missingProperty(
                "isVisibleExpression",
                "isVisibleExpression",
                reader
            ),
            isGroup = isGroup ?: throw Util.missingProperty(
                "isGroup",
                "isGroup",
                reader
            ),
            checkMin = checkMin ?: throw Util.missingProperty(
                "checkMin",
                "checkMin",
                reader
            ),
            minValueExpression = minValueExpression ?: throw Util.missingProperty(
                "minValueExpression",
                "minValueExpression",
                reader
            ),
            checkMax = checkMax ?: throw Util.missingProperty(
                "checkMax",
                "checkMax",
                reader
            ),
            maxValueExpression = maxValueExpression ?: throw Util.missingProperty(
                "maxValueExpression",
                "maxValueExpression",
                reader
            ),
            decimals = decimals ?: throw Util.missingProperty(
                "decimals",
                "decimals",
                reader
            ),
            defaultValue = defaultValue ?: throw Util.missingProperty(
                "defaultValue",
                "defaultValue",
                reader
            ),
            defaultValueExpression = defaultValueExpression ?: throw Util.missingProperty(
                "defaultValueExpression",
                "defaultValueExpression",
                reader
            ),
            minValue = minValue,
            maxValue = maxValue,
            isCurrency = isCurrency ?: throw Util.missingProperty(
                "isCurrency",
                "isCurrency",
                reader
            )
        )
    }

    /**
     * Writes one JSON object. The value must be non-null, and a bare null is refused with the
     * message below instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: NumberScheme?) {
        value_.let { nonNullValue ->
            if (nonNullValue == null) {
                throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values."
                )
            } else {
                // Field order is fixed and independent of the options table. Unlike fromJson, it
                // also writes "type" from the value.
                writer.beginObject()
                writer.name("id")
                stringAdapter.toJson(writer, nonNullValue.id)
                writer.name("name")
                stringAdapter.toJson(writer, nonNullValue.name)
                writer.name("description")
                stringAdapter.toJson(writer, nonNullValue.description)
                writer.name("type")
                schemaTypesAdapter.toJson(writer, nonNullValue.type)
                writer.name("typeLabel")
                stringAdapter.toJson(writer, nonNullValue.typeLabel)
                writer.name("icono")
                stringAdapter.toJson(writer, nonNullValue.icono)
                writer.name("code")
                stringAdapter.toJson(writer, nonNullValue.code)
                writer.name("isVisible")

                // The runtime type of isVisible picks the delegate. Anything other than Boolean or
                // String makes the write fail after the "isVisible" name has already been emitted.
                when (nonNullValue.isVisible) {
                    is Boolean -> booleanAdapter.toJson(writer, nonNullValue.isVisible)
                    is String -> stringAdapter.toJson(writer, nonNullValue.isVisible)
                    else ->
                        throw SerializationException(
                            "Error trying serializing isVisible is " + nonNullValue.isVisible::class.java.typeName + " expected String or Boolean",
                            writer
                        )
                }

                writer.name("isVisibleExpression")
                booleanAdapter.toJson(writer, nonNullValue.isVisibleExpression)
                writer.name("isGroup")
                booleanAdapter.toJson(writer, nonNullValue.isGroup)
                writer.name("checkMin")
                booleanAdapter.toJson(writer, nonNullValue.checkMin)
                writer.name("minValue")

                // A null minValue is passed to the nullable BigDecimal adapter, a BigDecimal is
                // written as a number and a String as text, mirroring the three accepted input
                // tokens.
                when (nonNullValue.minValue) {
                    null -> nullableBigDecimalAdapter.toJson(writer, null)
                    is BigDecimal -> bigDecimalAdapter.toJson(writer, nonNullValue.minValue)
                    is String -> stringAdapter.toJson(writer, nonNullValue.minValue)
                    else ->
                        throw SerializationException(
                            "Error trying serializing minValue is " + nonNullValue.minValue::class.java.typeName + " expected String or BigDecimal",
                            writer
                        )
                }

                writer.name("minValueExpression")
                booleanAdapter.toJson(writer, nonNullValue.minValueExpression)
                writer.name("checkMax")
                booleanAdapter.toJson(writer, nonNullValue.checkMax)
                writer.name("maxValue")

                // Same dispatch as minValue. The branch order does not matter, because the types
                // are disjoint.
                when (nonNullValue.maxValue) {
                    null -> nullableBigDecimalAdapter.toJson(writer, null)
                    is String -> stringAdapter.toJson(writer, nonNullValue.maxValue)
                    is BigDecimal -> bigDecimalAdapter.toJson(writer, nonNullValue.maxValue)
                    else ->
                        throw SerializationException(
                            "Error trying serializing maxValue is " + nonNullValue.maxValue::class.java.typeName + " expected String or BigDecimal",
                            writer
                        )
                }

                writer.name("maxValueExpression")
                booleanAdapter.toJson(writer, nonNullValue.maxValueExpression)
                writer.name("decimals")
                // decimals is always written as a number, even if the input supplied it as a
                // string such as "2".
                intAdapter.toJson(writer, nonNullValue.decimals)
                writer.name("defaultValue")

                // There is no null branch. A String or BigDecimal is written as it is, and any
                // other type throws SerializationException.
                when (nonNullValue.defaultValue) {
                    is String -> stringAdapter.toJson(writer, nonNullValue.defaultValue)
                    is BigDecimal -> bigDecimalAdapter.toJson(writer, nonNullValue.defaultValue)
                    else ->
                        throw SerializationException(
                            "Error trying serializing defaultValue is " + nonNullValue.defaultValue::class.java.typeName + " expected String or BigDecimal",
                            writer
                        )
                }

                writer.name("defaultValueExpression")
                booleanAdapter.toJson(writer, nonNullValue.defaultValueExpression)
                writer.name("isCurrency")
                booleanAdapter.toJson(writer, nonNullValue.isCurrency)
                // Closes the object only after all twenty fields are written. A failure in an
                // earlier branch leaves the writer mid-object.
                writer.endObject()
                return
            }
        }
    }
}
