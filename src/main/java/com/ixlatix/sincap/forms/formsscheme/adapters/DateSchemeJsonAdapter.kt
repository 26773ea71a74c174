/*
 * Converts a DateScheme to and from a JSON object through Moshi, delegating each value to a
 * string, boolean, SchemaTypes or LocalDate adapter obtained once from the Moshi instance passed
 * in. fromJson walks the object's keys in any order, matching each against a fixed name table and
 * storing the result in a local variable. Only after the closing brace does it check that every
 * required value arrived and build the DateScheme. toJson writes all nineteen keys back in one
 * fixed order, including "type", which fromJson reads past without keeping. The "isVisible" key
 * may hold either a string or a boolean in both directions.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.time.LocalDate

class DateSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<DateScheme>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches in fromJson match on, so "checkMin" at position 13 lands in branch 13. Adding or
     * reordering a name means adjusting the branch numbers to match.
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
        "useCurrentDate",
        "defaultValue",
        "defaultValueUseCurrentDate",
        "checkMin",
        "minValue",
        "minUseCurrentDate",
        "checkMax",
        "maxValue",
        "maxUseCurrentDate"
    )
    /**
     * This one string adapter is reused for every text key, not only "id".
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(SchemaTypes::class.java, emptySet(), "type")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")
    /**
     * Converts the three date keys (defaultValue, minValue, maxValue) as LocalDate values, and its
     * results are stored without a null check.
     */
    private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDate?> =
        moshi.adapter(LocalDate::class.java, emptySet(), "defaultValue")

    /**
     * The initial capacity of 32 is the exact length of the result: 21 characters of prefix, 10
     * for "DateScheme" and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(32).run {
            append("GeneratedJsonAdapter(").append("DateScheme").append(')')
            toString()
        }
    }

    /**
     * Each required value starts as null and stays null unless its key appears, so a key missing
     * from the JSON is detected only in the constructor call at the end. If a key repeats, the
     * later value overwrites the earlier one. A key present with JSON null fails immediately
     * through unexpectedNull, except for the three date keys and isVisible.
     */
    override fun fromJson(reader: JsonReader): DateScheme {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // Holds a String or a Boolean, depending on the JSON token type that was read.
        var isVisible: Any? = null// boolean or String
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var useCurrentDate: Boolean? = null
        var defaultValue: LocalDate? = null
        var defaultValueUseCurrentDate: Boolean? = null
        var checkMin: Boolean? = null
        var minValue: LocalDate? = null
        var minUseCurrentDate: Boolean? = null
        var checkMax: Boolean? = null
        var maxValue: LocalDate? = null
        var maxUseCurrentDate: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matching entry in options, or -1 for a name not
            // in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both calls are needed: the unmatched name is still pending on the reader,
                    // and its value must be consumed before hasNext can move to the next key.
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
                // The value is consumed so the reader stays aligned, but it is not kept and is not
                // passed to the DateScheme constructor.
                3 -> /*type skip it*/ reader.skipValue()
                4 -> typeLabel = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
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
                // The next token decides the stored type: "isVisible": "a > 1" is stored as a
                // String, and "isVisible": true as a Boolean. A number, object or JSON null falls
                // to the else branch and throws.
                7 -> when (reader.peek()) {
                    JsonReader.Token.STRING -> isVisible = stringAdapter.fromJson(reader)
                    JsonReader.Token.BOOLEAN -> isVisible = booleanAdapter.fromJson(reader)
                    else -> throw DesSerializationException(
                        "isVisible has an non boolean or string value",
                        reader
                    )
                }

                8 -> isVisibleExpression = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "isVisibleExpression", "isVisibleExpression",
                    reader
                )

                9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "isGroup", "isGroup",
                    reader
                )

                10 -> useCurrentDate = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "useCurrentDate", "useCurrentDate",
                    reader
                )

                // Unlike the other keys there is no null check here, so a JSON null, or a key that
                // never appears, leaves the date null in the built object.
                11 -> defaultValue = nullableLocalDateTimeAdapter.fromJson(reader)
                12 -> defaultValueUseCurrentDate =
                    booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "defaultValueUseCurrentDate",
                        "defaultValueUseCurrentDate",
                        reader
                    )

                13 -> checkMin = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "checkMin", "checkMin",
                    reader
                )

                14 -> minValue = nullableLocalDateTimeAdapter.fromJson(reader)
                15 -> minUseCurrentDate = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "minUseCurrentDate", "minUseCurrentDate",
                    reader
                )

                16 -> checkMax = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "checkMax", "checkMax",
                    reader
                )

                17 -> maxValue = nullableLocalDateTimeAdapter.fromJson(reader)
                18 -> maxUseCurrentDate = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "maxUseCurrentDate", "maxUseCurrentDate",
                    reader
                )

            }
        }
        reader.endObject()
        // endObject has already run, so the error messages from missingProperty refer to the
        // reader at the end of the object. Every value except the three dates must have been seen,
        // or an exception names the first missing key in argument order.
        return DateScheme(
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
                ?: throw missingProperty(
                    "isVisibleExpression",
                    "isVisibleExpression",
                    reader
                ),
            isGroup = isGroup ?: throw missingProperty("isGroup", "isGroup", reader),
            useCurrentDate = useCurrentDate ?: throw missingProperty(
                "useCurrentDate",
                "useCurrentDate",
                reader
            ),
            defaultValueUseCurrentDate = defaultValueUseCurrentDate ?: throw missingProperty(
                "defaultValueUseCurrentDate",
                "defaultValueUseCurrentDate",
                reader
            ),
            checkMin = checkMin ?: throw missingProperty("checkMin", "checkMin", reader),
            defaultValue = defaultValue,
            minValue = minValue,
            minUseCurrentDate = minUseCurrentDate ?: throw missingProperty(
                "minUseCurrentDate",
                "minUseCurrentDate",
                reader
            ),
            checkMax = checkMax ?: throw missingProperty("checkMax", "checkMax", reader),
            maxValue = maxValue,
            maxUseCurrentDate = maxUseCurrentDate ?: throw missingProperty(
                "maxUseCurrentDate",
                "maxUseCurrentDate",
                reader
            ),
        )
    }

    /**
     * A null DateScheme is rejected outright; a nullSafe wrapper around this adapter is needed to
     * write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: DateScheme?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in a fixed order that matches the options table, and all nineteen
        // are always emitted, with possibly null dates still handed to the date adapter.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("type")
        // type is read from the object even though fromJson discards this key, so its value comes
        // from the DateScheme instance itself.
        schemaTypesAdapter.toJson(writer, value.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("isVisible")
        // The branch follows the runtime class of isVisible; for example, an Int value throws a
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
        writer.name("useCurrentDate")
        booleanAdapter.toJson(writer, value.useCurrentDate)
        writer.name("defaultValue")
        nullableLocalDateTimeAdapter.toJson(writer, value.defaultValue)
        writer.name("defaultValueUseCurrentDate")
        booleanAdapter.toJson(writer, value.defaultValueUseCurrentDate)
        writer.name("checkMin")
        booleanAdapter.toJson(writer, value.checkMin)
        writer.name("minValue")
        nullableLocalDateTimeAdapter.toJson(writer, value.minValue)
        writer.name("minUseCurrentDate")
        booleanAdapter.toJson(writer, value.minUseCurrentDate)
        writer.name("checkMax")
        booleanAdapter.toJson(writer, value.checkMax)
        writer.name("maxValue")
        nullableLocalDateTimeAdapter.toJson(writer, value.maxValue)
        writer.name("maxUseCurrentDate")
        booleanAdapter.toJson(writer, value.maxUseCurrentDate)
        writer.endObject()
    }
}
