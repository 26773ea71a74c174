/*
 * Converts a form's time field definition, TimeScheme, to and from JSON with Moshi by reading and
 * writing each property by hand instead of by reflection. The constructor looks up the child
 * adapters once, and both directions use them to handle each property's value. fromJson collects
 * the properties into local variables in whatever order they arrive, then checks that the required
 * ones are present before building the object. toJson writes the same property names in a fixed
 * order. "type" is written from the model but is skipped when reading, and isVisible may be either
 * a string or a boolean.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.TimeScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.time.LocalTime

/**
 * Only the adapter fields carry state, and they are fixed at construction, so one instance can
 * serve any number of reads and writes.
 */
class TimeSchemeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TimeScheme>() {
    /**
     * The position of each name here is the index that selectName returns and that fromJson's when
     * branches match, so reordering, inserting or removing a name changes which branch reads which
     * property.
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
            "useCurrentTime",
            "defaultValue",
            "defaultValueUseCurrentTime",
            "checkMin",
            "minValue",
            "minUseCurrentTime",
            "checkMax",
            "maxValue",
            "maxUseCurrentTime",
        )

    /**
     * One String adapter is shared by every text property, and also by isVisible when it holds a
     * string; "id" is only the field name Moshi uses in lookup error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "id"
    )
    /**
     * It is looked up in the constructor, so a Moshi instance that cannot supply a LocalTime
     * adapter fails when this adapter is created, not when a document is parsed.
     */
    private val nullableLocalTimeTimeAdapter:
            JsonAdapter<LocalTime?> = moshi.adapter(
        LocalTime::class.java, emptySet(),
        "defaultValue"
    )
    /**
     * It is used only by toJson, because fromJson skips the "type" value.
     */
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(
            SchemaTypes::class.java,
            emptySet(), "type"
        )
    /**
     * It is looked up by the primitive boolean type and shared by every flag, including isVisible
     * when that value is a boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType!!, emptySet(), "isVisibleExpression"
        )

    override fun toString(): String {
        // The builder's 32 is only an initial capacity, and the result is always
        // "GeneratedJsonAdapter(TimeScheme)".
        return StringBuilder(32)
            .append("GeneratedJsonAdapter(").append("TimeScheme").append(')')
            .toString()
    }

    /**
     * Reads one JSON object into locals. A property given an explicit null fails at once with
     * unexpectedNull, and a required property that never appears fails after the object closes
     * with missingProperty. If a name appears twice, the later value wins.
     */
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): TimeScheme {
        reader.beginObject()
        // A null local here means the property has not been seen yet; the checks after endObject
        // rely on this.
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // It is typed Any? because the JSON value may be a String or a Boolean, and the value is
        // passed to TimeScheme unchanged.
        var isVisible: Any? = null
        // It starts as false rather than null and is absent from the missing-property checks, so
        // an object without "isVisibleExpression" still parses, with false.
        var isVisibleExpression = false
        var isGroup: Boolean? = null
        var useCurrentTime: Boolean? = null
        var defaultValue: LocalTime? = null
        var defaultValueUseCurrentTime: Boolean? = null
        var checkMin: Boolean? = null
        var minValue: LocalTime? = null
        var minUseCurrentTime: Boolean? = null
        var checkMax: Boolean? = null
        var maxValue: LocalTime? = null
        var maxUseCurrentTime: Boolean? = null

        while(reader.hasNext()) {
            // For example, the name "icono" returns index 5, and a name not in options returns -1.
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so that the reader is positioned
                    // at the next property.
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if(id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if(name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    description = stringAdapter.fromJson(reader)
                    if(description == null) {
                        throw Util.unexpectedNull("description", "description", reader)
                    }
                }
                3 -> {
                    // The "type" value is read past and kept nowhere, so whatever the JSON says
                    // here does not reach the constructor below.
                    reader.skipValue()
                }
                4 -> {
                    typeLabel = stringAdapter.fromJson(reader)
                    if(typeLabel == null) {
                        throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
                    }
                }
                5 -> {
                    icono = stringAdapter.fromJson(reader)
                    if(icono == null) {
                        throw Util.unexpectedNull("icono", "icono", reader)
                    }
                }
                6 -> {
                    code = stringAdapter.fromJson(reader)
                    if(code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                7 -> {
                    // The next token is peeked without being consumed, so the matching adapter can
                    // then read it. An explicit null, a number, an array or an object all end in
                    // DesSerializationException.
                    when(reader.peek()) {
                        JsonReader.Token.STRING -> {
                            isVisible = stringAdapter.fromJson(reader)
                        }
                        JsonReader.Token.BOOLEAN -> {
                            isVisible = booleanAdapter.fromJson(reader)
                        }
                        else -> throw DesSerializationException("isVisible has an non boolean " +
                                "or string value", reader)
                    }
                }
                8 -> {
                    // The elvis operator turns a null result into unexpectedNull, and a non-null
                    // result replaces the false default.
                    isVisibleExpression = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression",
                            reader)
                }
                9 -> {
                    isGroup = booleanAdapter.fromJson(reader)
                    if(isGroup == null) {
                        throw Util.unexpectedNull("isGroup", "isGroup", reader)
                    }
                }
                10 -> {
                    useCurrentTime = booleanAdapter.fromJson(reader)
                    if(useCurrentTime == null) {
                        throw Util.unexpectedNull("useCurrentTime", "useCurrentTime", reader)
                    }
                }
                // The other two LocalTime properties, minValue and maxValue, follow the same rule:
                // an explicit null or an absent name both leave the local as null, and no check
                // below rejects it.
                11 -> {
                    // this can be null
                    defaultValue = nullableLocalTimeTimeAdapter.fromJson(reader)
                }
                12 -> {
                    defaultValueUseCurrentTime = booleanAdapter.fromJson(reader)
                    if(defaultValueUseCurrentTime == null) {
                        throw Util.unexpectedNull("defaultValueUseCurrentTime",
                            "defaultValueUseCurrentTime", reader)
                    }
                }
                13 -> {
                    checkMin = booleanAdapter.fromJson(reader)
                    if(checkMin == null) {
                        throw Util.unexpectedNull("checkMin", "checkMin", reader)
                    }
                }
                14 -> {
                    minValue = nullableLocalTimeTimeAdapter.fromJson(reader)
                }
                15 -> {
                    minUseCurrentTime = booleanAdapter.fromJson(reader)
                    if(minUseCurrentTime == null) {
                        throw Util.unexpectedNull("minUseCurrentTime", "minUseCurrentTime",
                            reader)
                    }
                }
                16 -> {
                    checkMax = booleanAdapter.fromJson(reader)
                    if(checkMax == null) {
                        throw Util.unexpectedNull("checkMax", "checkMax", reader)
                    }
                }
                17 -> {
                    maxValue = nullableLocalTimeTimeAdapter.fromJson(reader)
                }
                18 -> {
                    maxUseCurrentTime = booleanAdapter.fromJson(reader)
                    if(maxUseCurrentTime == null) {
                        throw Util.unexpectedNull("maxUseCurrentTime", "maxUseCurrentTime",
                            reader)
                    }
                }
            }
        }
        // This consumes the closing brace. The checks that follow run only after the whole object
        // has been read, so the first missing name in this order is the one reported.
        reader.endObject()
        if(id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if(name == null) {
            throw Util.missingProperty("name", "name", reader)
        }
        if(description == null) {
            throw Util.missingProperty("description", "description", reader)
        }
        if(typeLabel == null) {
            throw Util.missingProperty("typeLabel", "typeLabel", reader)
        }
        if(icono == null) {
            throw Util.missingProperty("icono", "icono", reader)
        }
        if(code == null) {
            throw Util.missingProperty("code", "code", reader)
        }
        // This catches only a missing name, because an explicit null already failed in the peek
        // branch above.
        if(isVisible == null) {
            throw Util.missingProperty("isVisible", "isVisible", reader)
        }
        if(isGroup == null) {
            throw Util.missingProperty("isGroup", "isGroup", reader)
        }
        if(useCurrentTime == null) {
            throw Util.missingProperty("useCurrentTime", "useCurrentTime", reader)
        }
        if(defaultValueUseCurrentTime == null) {
            throw Util.missingProperty("defaultValueUseCurrentTime",
                "defaultValueUseCurrentTime", reader)
        }
        if(checkMin == null) {
            throw Util.missingProperty("checkMin", "checkMin", reader)
        }
        if(minUseCurrentTime == null) {
            throw Util.missingProperty("minUseCurrentTime", "minUseCurrentTime", reader)
        }
        if(checkMax == null) {
            throw Util.missingProperty("checkMax", "checkMax", reader)
        }
        if(maxUseCurrentTime == null) {
            throw Util.missingProperty("maxUseCurrentTime", "maxUseCurrentTime", reader)
        }
        // The smart casts from the null checks above let the nullable locals be passed as non-null
        // arguments. There is no type argument, so the model's own type is used on the next write.
        return TimeScheme(
            id = id,
            name = name,
            description = description,
            typeLabel = typeLabel,
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = isGroup,
            useCurrentTime = useCurrentTime,
            defaultValue = defaultValue,
            defaultValueUseCurrentTime = defaultValueUseCurrentTime,
            checkMin = checkMin,
            minValue = minValue,
            minUseCurrentTime = minUseCurrentTime,
            checkMax = checkMax,
            maxValue = maxValue,
            maxUseCurrentTime = maxUseCurrentTime,
        )
    }

    /**
     * Writes every property in a fixed order, including "type", which fromJson ignores. A round
     * trip therefore keeps all fields except any "type" value that differed from the model's.
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: TimeScheme?) {
        // This adapter does not write JSON null for a missing TimeScheme; callers that need that
        // must wrap it with nullSafe(), as the message says.
        if(value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullab" +
                    "le values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("type")
        schemaTypesAdapter.toJson(writer, value.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("isVisible")
        // The value is bound once so the smart cast picks the matching adapter. This mirrors the
        // two token kinds fromJson accepts, so a written isVisible can be read back.
        when (val isVisible = value.isVisible) {
            is String -> stringAdapter.toJson(writer, isVisible)
            is Boolean -> booleanAdapter.toJson(writer, isVisible)
            else -> {
                // The message includes the runtime class name of the rejected isVisible value, and
                // the writer is passed so the exception can report where writing stopped.
                throw SerializationException("Error trying serializing isVisible is " +
                        "${value.isVisible!!::class.java.typeName} expected " +
                        "String or Boolean", writer)
            }
        }
        // The value is always written, even when it is false, which fromJson would also assume if
        // the name were missing.
        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value.isGroup)
        writer.name("useCurrentTime")
        booleanAdapter.toJson(writer, value.useCurrentTime)
        writer.name("defaultValue")
        // THIS CAN BE NULL
        nullableLocalTimeTimeAdapter.toJson(writer, value.defaultValue)
        writer.name("defaultValueUseCurrentTime")
        booleanAdapter.toJson(writer, value.defaultValueUseCurrentTime)
        writer.name("checkMin")
        booleanAdapter.toJson(writer, value.checkMin)
        writer.name("minValue")
        // THIS CAN BE NULL
        nullableLocalTimeTimeAdapter.toJson(writer, value.minValue)
        writer.name("minUseCurrentTime")
        booleanAdapter.toJson(writer, value.minUseCurrentTime)
        writer.name("checkMax")
        booleanAdapter.toJson(writer, value.checkMax)
        writer.name("maxValue")
        // THIS CAN BE NULL
        nullableLocalTimeTimeAdapter.toJson(writer, value.maxValue)
        writer.name("maxUseCurrentTime")
        booleanAdapter.toJson(writer, value.maxUseCurrentTime)
        // This closes the object opened by beginObject; every name written above must already have
        // its value by this point.
        writer.endObject()
    }
}
