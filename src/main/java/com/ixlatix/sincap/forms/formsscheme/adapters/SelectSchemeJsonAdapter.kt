/*
 * Converts SelectScheme objects to and from JSON with Moshi. Each field is handled by one of a few
 * adapters that are obtained once from the supplied Moshi instance. fromJson reads the object key
 * by key and matches each name to a position in a fixed option table. It stores values in local
 * nullable variables and builds the SelectScheme only after the whole object is read, failing on
 * any required field that never appeared. toJson writes every field in a fixed order. isVisible
 * and currentId accept more than one JSON token type, chosen by peeking at the next token.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * All adapters are created once in the constructor and reused by every fromJson and toJson call;
 * the adapter keeps no per-call state.
 */
class SelectSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<SelectScheme>() {
    /**
     * The position of each name is the index selectName returns in fromJson. For example "items"
     * is at position 15, so its branch is 15. Inserting or reordering a name shifts every later
     * index, and the when branches must be changed to match.
     */
    private val options = JsonReader.Options.of(
        "id", "name", "description", "type", "typeLabel", "icono",
        "code", "isVisible", "isVisibleExpression", "isGroup", "idWidgetParent", "allowMultiSelection",
        "useCommand", "command", "currentId", "items", "fiterByParent", "parent", "parentExpression")

    /**
     * The third argument is only a field name Moshi can use in error messages; this one adapter
     * serves every required string field, not just id.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    private val schemaTypesAdapter = moshi.adapter<SchemaTypes>(SchemaTypes::class.java, emptySet(), "type")
    /**
     * Bound to the primitive boolean type and shared by every boolean field.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isVisibleExpression")
    /**
     * Used for fields whose result is stored without a null check, so a JSON null leaves the
     * variable null.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), ID_WIDGET_PARENT)
    /**
     * Primitive int adapter, used only when currentId arrives as a JSON number.
     */
    private val intAdapter = moshi.adapter<Int>(Integer.TYPE, emptySet(), CURRENT_ID)
    /**
     * The parameterized List<SelectItem> type lets Moshi resolve the element adapter for
     * SelectItem.
     */
    private val nullableListOfSelectItemAdapter = moshi.adapter<List<SelectItem>?>(Types.newParameterizedType(List::class.java, SelectItem::class.java), emptySet(), "items")
    /**
     * nullSafe() makes a JSON null read as null and a null command write as a JSON null, without
     * calling the underlying DataSourceScheme adapter.
     */
    private val nullableDataSourceSchemeAdapter =
            moshi.adapter<DataSourceScheme>(DataSourceScheme::class.java, emptySet(), "command").nullSafe()


    /**
     * Identifies this adapter in Moshi debug and error output.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(SelectScheme)"
    }

    /**
     * Expects the reader to be at the start of an object. Keys may come in any order, and a
     * repeated key overwrites the earlier value because each branch simply reassigns its variable.
     */
    override fun fromJson(reader: JsonReader): SelectScheme {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        // Typed Any? because it holds either a String or a Boolean, depending on the JSON token.
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var idWidgetParent: String? = null
        var allowMultiSelection: Boolean? = null
        var useCommand: Boolean? = null
        var command: DataSourceScheme? = null
        var currentId: String? = null
        var items: List<SelectItem>? = null
        var fiterByParent: Boolean? = null
        var parent: String? = null
        var parentExpression: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its value must be skipped to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a required field fails here at once with unexpectedNull. A key
                // that is absent fails only after endObject, through missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                // The type value is consumed and discarded; it is not passed to SelectScheme
                // below, although toJson writes it.
                3 -> reader.skipValue()
                4 -> typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
                5 -> icono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icono", "icono", reader)
                6 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                // isVisible may be either a string or a boolean
                7 -> isVisible = when (reader.peek()) {
                    // A string such as "true" is kept as a String and not converted, so the stored
                    // value's runtime type follows the JSON token.
                    JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
                    JsonReader.Token.BOOLEAN -> booleanAdapter.fromJson(reader)
                    else -> throw DesSerializationException("isVisible has an non boolean or string value", reader)
                }
                8 -> isVisibleExpression = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
                9 -> isGroup = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(IS_GROUP, IS_GROUP, reader)
                10 -> {
                    // Optional field: a null value or a missing key both leave it null, and the
                    // constructor call below does not check it.
                    idWidgetParent = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    allowMultiSelection = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("allowMultiSelection", "allowMultiSelection", reader)
                }
                12 -> {
                    useCommand = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(USE_COMMAND, USE_COMMAND, reader)
                }
                13 -> {
                    // Optional, like idWidgetParent; null and absence are treated the same.
                    command = nullableDataSourceSchemeAdapter.fromJson(reader)

                }
                // currentId is accepted as a string or a number and kept as a string
                14 -> {
                    // For example, 42 is stored as "42". A number with a fraction or outside the
                    // Int range is rejected by intAdapter, and a JSON null or any other token
                    // throws unexpectedNull.
                    currentId = when (reader.peek()) {
                        JsonReader.Token.STRING -> nullableStringAdapter.fromJson(reader)
                        JsonReader.Token.NUMBER -> intAdapter.fromJson(reader).toString()
                        else -> throw Util.unexpectedNull(CURRENT_ID, CURRENT_ID, reader)
                    }
                }
                15 -> {
                    // Optional list; a missing key leaves items null rather than empty.
                    items = nullableListOfSelectItemAdapter.fromJson(reader)

                }
                16 -> {
                    fiterByParent = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(FITER_BY_PARENT, FITER_BY_PARENT, reader)
                }
                17 -> {
                    parent = nullableStringAdapter.fromJson(reader)
                }
                18 -> {
                    parentExpression = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(PARENT_EXPRESSION, PARENT_EXPRESSION, reader)
                }
            }
        }
        // endObject must run before the result is built, so the reader is left after the closing
        // brace even when a later missingProperty check throws.
        reader.endObject()
        // Kotlin evaluates these arguments in the order written. When several required fields are
        // missing, the error therefore names the first one listed, so id is reported before name.
        return SelectScheme(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description ?: throw Util.missingProperty("description", "description", reader),
                typeLabel = typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel", reader),
                icono = icono ?: throw Util.missingProperty("icono", "icono", reader),
                code = code ?: throw Util.missingProperty("code", "code", reader),
                isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
                isVisibleExpression = isVisibleExpression
                        ?: throw Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader),
                isGroup = isGroup ?: throw Util.missingProperty(IS_GROUP, IS_GROUP, reader)
                , idWidgetParent = idWidgetParent,
                allowMultiSelection = allowMultiSelection
                        ?: throw Util.missingProperty("allowMultiSelection", "allowMultiSelection", reader),
                useCommand = useCommand ?: throw Util.missingProperty(USE_COMMAND, USE_COMMAND, reader)
                , command = command
                , currentId = currentId
                , items = items
                , fiterByParent = fiterByParent ?: throw Util.missingProperty(FITER_BY_PARENT, FITER_BY_PARENT, reader)
                , parent = parent
                , parentExpression = parentExpression
                ?: throw Util.missingProperty(PARENT_EXPRESSION, PARENT_EXPRESSION, reader)
        )
    }

    /**
     * A null SelectScheme is rejected; callers that need to write null must use the nullSafe()
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value: SelectScheme?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call. Optional fields pass null to their adapters, which
        // emit a JSON null, and the writer drops that name-value pair when it is not set to
        // serialize nulls.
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

        // Only String and Boolean values can be written, the same two types fromJson produces. Any
        // other runtime type throws SerializationException naming the actual class.
        writer.name("isVisible")
        when (value.isVisible) {
            is String -> stringAdapter.toJson(writer, value.isVisible)
            is Boolean -> booleanAdapter.toJson(writer, value.isVisible)
            else -> throw SerializationException("Error trying serializing isVisible is " + (value.isVisible::class.java).typeName + " expected String or Boolean", writer)
        }
        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value.isGroup)
        writer.name("idWidgetParent")
        nullableStringAdapter.toJson(writer, value.idWidgetParent)
        writer.name("allowMultiSelection")
        booleanAdapter.toJson(writer, value.allowMultiSelection)
        writer.name("useCommand")
        booleanAdapter.toJson(writer, value.useCommand)
        writer.name("command")
        nullableDataSourceSchemeAdapter.toJson(writer, value.command)
        writer.name("currentId")
        // Always written as a string, so a numeric input such as 42 comes back as "42" after a
        // round trip.
        nullableStringAdapter.toJson(writer, value.currentId)
        writer.name("items")
        nullableListOfSelectItemAdapter.toJson(writer, value.items)
        writer.name("fiterByParent")
        booleanAdapter.toJson(writer, value.fiterByParent)
        writer.name("parent")
        nullableStringAdapter.toJson(writer, value.parent)
        writer.name("parentExpression")
        booleanAdapter.toJson(writer, value.parentExpression)
        writer.endObject()
    }
}

/**
 * Key names repeated from the options table. Some of them appear in unexpectedNull and
 * missingProperty messages, so renaming a key means changing both places.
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
private const val ID_WIDGET_PARENT = "idWidgetParent"
private const val ALLOW_MULTI_SELECTION = "allowMultiSelection"
private const val USE_COMMAND = "useCommand"
private const val COMMAND = "command"
private const val CURRENT_ID = "currentId"
private const val ITEMS = "items"
private const val FITER_BY_PARENT = "fiterByParent"
private const val PARENT = "parent"
private const val PARENT_EXPRESSION = "parentExpression"
