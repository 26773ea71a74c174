/*
 * Converts SelectFormStorable to and from a JSON object with Moshi. The constructor asks the
 * supplied Moshi for one delegate adapter per field type, and both directions reuse those
 * adapters. fromJson collects each recognised key into a local nullable slot. It then builds the
 * object and fails if a required key never appeared. toJson writes all nine keys in a fixed order,
 * and on input the key order does not matter and unknown keys are dropped.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.storables.SelectFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SelectFormStorableJsonAdapter(moshi: Moshi) : JsonAdapter<SelectFormStorable>() {
    /**
     * Positions in this list are the indexes selectName returns in fromJson, so reordering it
     * means renumbering the when branches; for example "valueAssigned" maps to 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uniqueId",
            "formScheme", "dataSource", "value", "valueAssigned", "isVisibleEvaluated",
            "expressionResultErrors", "configurationErrors", "selectParentEvaluated")

    /**
     * The last argument is the name Moshi uses in lookup error messages; it does not bind the
     * adapter to that field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "uniqueId")

    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
            moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

    /**
     * One adapter serves both dataSource and value, since both are lists of SelectItem.
     */
    private val listOfSelectItemAdapter: JsonAdapter<List<SelectItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SelectItem::class.java),
            emptySet(), "dataSource")

    /**
     * Boolean::class.java is the primitive boolean class, used here for the required valueAssigned
     * field; the boxed variant below is the one that carries null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "valueAssigned")

    /**
     * javaObjectType gives the boxed java.lang.Boolean, whose adapter reads and writes JSON null,
     * so isVisibleEvaluated may be null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isVisibleEvaluated")

    /**
     * MutableList and List are the same java.util.List at runtime; this one adapter handles both
     * error lists.
     */
    private val mutableListOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
            emptySet(), "expressionResultErrors")

    /**
     * Same String type as stringAdapter but typed nullable, used only for selectParentEvaluated.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "selectParentEvaluated")

    /**
     * Returns a new SelectFormStorable, or throws a JsonDataException built by Moshi's Util when a
     * required field is null or missing.
     */
    public override fun fromJson(reader: JsonReader): SelectFormStorable {
        // Every local starts as null, so after the loop null means the key never appeared; the two
        // optional fields simply stay null in that case.
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var dataSource: List<SelectItem>? = null
        var value_: List<SelectItem>? = null
        var valueAssigned: Boolean? = null
        var isVisibleEvaluated: Boolean? = null
        var expressionResultErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        var selectParentEvaluated: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options, consumes it and returns its index,
            // or returns -1 without consuming an unknown key. A repeated key is read again, and
            // the later value wins.
            when (reader.selectName(options)) {
                // The elvis turns a null read into a JsonDataException naming the property and the
                // JSON path; the other required branches follow the same pattern.
                0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueId",
                        "uniqueId", reader)
                1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "formScheme", "formScheme", reader)
                2 -> dataSource = listOfSelectItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "dataSource", "dataSource", reader)
                // The error names the property as value__ and the JSON key as value.
                3 -> value_ = listOfSelectItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "value__", "value", reader)
                4 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "valueAssigned", "valueAssigned", reader)
                // There is no check here, so an explicit null leaves the field null, the same as
                // an absent key.
                5 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                6 -> expressionResultErrors = mutableListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expressionResultErrors", "expressionResultErrors", reader)
                7 -> configurationErrors = mutableListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "configurationErrors", "configurationErrors", reader)
                8 -> selectParentEvaluated = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumed the unmatched key, and skipValue discards its whole value,
                    // nested objects included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // endObject expects the closing brace, which is where the reader stands once hasNext is
        // false.
        reader.endObject()
        // A required local still null here was never in the input, so missingProperty is thrown.
        // Arguments are evaluated in order, so {"uniqueId":"a"} is reported as missing formScheme
        // first.
        return SelectFormStorable(
                uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
                formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme",
                reader),
                dataSource = dataSource ?: throw Util.missingProperty("dataSource", "dataSource",
                        reader),
                value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned",
                        "valueAssigned", reader),
                isVisibleEvaluated = isVisibleEvaluated,
                selectParentEvaluated = selectParentEvaluated,
                expressionResultErrors = expressionResultErrors ?: throw Util.missingProperty(
                        "expressionResultErrors", "expressionResultErrors", reader),
                configurationErrors = configurationErrors ?: throw Util.missingProperty(
                        "configurationErrors", "configurationErrors", reader))
    }

    /**
     * Writes every field under its JSON key; a null value is refused here, and nullSafe() is the
     * wrapper that handles that case.
     */
    public override fun toJson(writer: JsonWriter, value_: SelectFormStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
        writer.name("dataSource")
        listOfSelectItemAdapter.toJson(writer, value_.dataSource)
        writer.name("value")
        listOfSelectItemAdapter.toJson(writer, value_.value)
        writer.name("valueAssigned")
        booleanAdapter.toJson(writer, value_.valueAssigned)
        // This write order differs from the options list, which is harmless because fromJson
        // matches keys by name. A null selectParentEvaluated goes to the nullable adapter, and the
        // writer's serializeNulls setting decides whether the key then appears.
        writer.name("selectParentEvaluated")
        nullableStringAdapter.toJson(writer, value_.selectParentEvaluated)
        writer.name("isVisibleEvaluated")
        nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)
        writer.name("expressionResultErrors")
        mutableListOfStringAdapter.toJson(writer, value_.expressionResultErrors)
        writer.name("configurationErrors")
        mutableListOfStringAdapter.toJson(writer, value_.configurationErrors)
        writer.endObject()
    }

    /**
     * Returns GeneratedJsonAdapter(SelectFormStorable), exactly 40 characters, which is the
     * builder's initial capacity.
     */
    public override fun toString(): String {
        return StringBuilder(40).append("GeneratedJsonAdapter(").append("SelectFormStorable").append(')').toString()
    }
}
