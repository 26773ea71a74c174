/*
 * Converts InventariosScheme objects to and from JSON objects with Moshi. It shares one String
 * adapter and one Boolean adapter across fields, and uses a SchemaTypes adapter only when writing.
 * fromJson reads keys in any order into nullable locals and rejects explicit nulls as they arrive.
 * After the object closes, it checks that each required field was seen before building the scheme.
 * toJson writes all twelve keys in a fixed order, including "type", which fromJson reads past
 * without storing. isVisible is the only field whose JSON kind varies, and both directions accept
 * only a string or a boolean for it.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.InventariosScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InventariosSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<InventariosScheme>() {
    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * depend on this order; for example "code" is index 6, and inserting a name here shifts every
     * later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description", "type", "typeLabel", "icono", "code", "isVisible", "isVisibleExpression", "isGroup", "preventNested", "nameSpace")
    /**
     * Reused for every String field and for the string form of isVisible, not only for id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Only toJson uses this adapter, because fromJson skips the "type" value.
     */
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> = moshi.adapter(SchemaTypes::class.java,
            emptySet(), "type")
    /**
     * Reused for every Boolean field and for the boolean form of isVisible.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("InventariosScheme").append(')')
        }

    /**
     * Each local stays null until its key is seen; a key repeated in the input overwrites the
     * earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): InventariosScheme {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // Typed Any? because it holds either a String or a Boolean, chosen by the token peeked in
        // branch 7.
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var preventNested: Boolean? = null
        var nameSpace: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, while an absent key fails
                // only after the loop with missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                // The type is fixed by the scheme class, so the serialized value is ignored
                3 -> reader.skipValue()
                4 -> typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
                5 -> icono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icono", "icono", reader)
                6 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                7 -> {
                    // isVisible may be either a boolean or a string expression
                    isVisible = when(reader.peek()) {
                        // Peeking does not consume the value, so the chosen adapter reads it
                        // itself; a JSON null peeks as Token.NULL and throws in the else branch.
                        JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
                        JsonReader.Token.BOOLEAN -> booleanAdapter.fromJson(reader)
                        else -> throw DesSerializationException("isVisible has an non boolean or string value", reader)
                    }
                }
                8 -> isVisibleExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
                9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGroup", "isGroup", reader)
                10 -> preventNested = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preventNested", "preventNested", reader)
                11 -> nameSpace = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nameSpace", "nameSpace", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the reader is positioned correctly for any enclosing
        // adapter.
        reader.endObject()
        // If several keys are absent, the first one in this argument order is reported; input
        // lacking both icono and code fails on icono.
        return InventariosScheme(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                description ?: throw Util.missingProperty("description", "description", reader),
                typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel", reader),
                icono ?: throw Util.missingProperty("icono", "icono", reader),
                code ?: throw Util.missingProperty("code", "code", reader),
                isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
                isVisibleExpression ?: throw Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader),
                isGroup ?: throw Util.missingProperty("isGroup", "isGroup", reader),
                preventNested ?: throw Util.missingProperty("preventNested", "preventNested", reader),
                nameSpace ?: throw Util.missingProperty("nameSpace", "nameSpace", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: InventariosScheme?) {
        // A null value is rejected rather than written as JSON null; nullSafe() is needed to write
        // nulls.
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
        schemaTypesAdapter.toJson(writer, value.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("isVisible")
        // A String is written as a JSON string and a Boolean as a JSON boolean, matching what
        // fromJson accepts; any other runtime type throws SerializationException after the earlier
        // keys have already been written.
        when (val isVisible = value.isVisible) {
            is String -> stringAdapter.toJson(writer, isVisible)
            is Boolean -> booleanAdapter.toJson(writer, isVisible)
            else -> throw SerializationException("Error trying serializing isVisible is ${value.isVisible.javaClass.typeName} expected String or Boolean", writer)
        }
        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value.isGroup)
        writer.name("preventNested")
        booleanAdapter.toJson(writer, value.preventNested)
        writer.name("nameSpace")
        stringAdapter.toJson(writer, value.nameSpace)
        writer.endObject()
    }
}
