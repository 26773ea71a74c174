/*
 * Converts StringFormStorable to and from a JSON object with Moshi. Key names are kept in private
 * fields that feed the delegate lookups, error messages and toJson, while the options table
 * repeats them as literals. The constructor fetches delegate adapters from the supplied Moshi.
 * fromJson gathers keys into nullable locals and then builds the object, and toJson writes all ten
 * keys in a fixed order. Unknown keys are skipped, and on input the key order does not matter.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.StringFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class StringFormStorableJsonAdapter(moshi: Moshi) : JsonAdapter<StringFormStorable>() {
    /**
     * Each of these names serves as both the property name and the JSON name in Util errors, and
     * as the key toJson writes. It must stay equal to its entry in options, or a written key would
     * no longer be matched on reading.
     */
    private val uniqueIdProperty: String = "uniqueId"

    private val formSchemeProperty: String = "formScheme"

    private val valueProperty: String = "value"

    private val expressionResultErrorsProperty: String = "expressionResultErrors"

    private val configurationErrorsProperty: String = "configurationErrors"

    private val valueAssignedProperty: String = "valueAssigned"

    private val maxLengthEvaluatedProperty: String = "maxLengthEvaluated"

    private val minLengthEvaluatedProperty: String = "minLengthEvaluated"

    private val isVisibleEvaluatedProperty: String = "isVisibleEvaluated"

    private val defaultValueEvaluatedProperty: String = "defaultValueEvaluated"

    /**
     * Positions here are the indexes matched in fromJson's when, so valueAssigned is 4 and
     * configurationErrors is 9; note that value comes third, ahead of the error lists.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uniqueId",
            "formScheme", "value", "expressionResultErrors", "valueAssigned",
            "maxLengthEvaluated", "minLengthEvaluated", "isVisibleEvaluated",
            "defaultValueEvaluated", "configurationErrors")

    /**
     * Shared by uniqueId and value, both of which are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            uniqueIdProperty)

    /**
     * The boxed Integer lets null be read and written; this adapter is shared by
     * maxLengthEvaluated and minLengthEvaluated.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            maxLengthEvaluatedProperty)

    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
            moshi.adapter(IFormItemScheme::class.java, emptySet(), formSchemeProperty)

    /**
     * Declared nullable, so while reading, both error lists accept an explicit JSON null, unlike
     * the required branches.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), expressionResultErrorsProperty)

    /**
     * This is the primitive boolean class, used for the required valueAssigned field.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), valueAssignedProperty)

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), defaultValueEvaluatedProperty)

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), isVisibleEvaluatedProperty)

    /**
     * Returns a new StringFormStorable, or throws a JsonDataException when a required field is
     * null or missing.
     */
    public override fun fromJson(reader: JsonReader): StringFormStorable {
        // After the loop, null means the key never appeared, or, for the optional fields, that it
        // held JSON null.
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value_: String? = null
        var expressionResultErrors: List<String>? = null
        var valueAssigned: Boolean? = null
        var maxLengthEvaluated: Int? = null
        var minLengthEvaluated: Int? = null
        var isVisibleEvaluated: Boolean? = null
        var defaultValueEvaluated: String? = null
        var configurationErrors: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a known key and returns its index; for an unknown key it returns
            // -1 without consuming it. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        uniqueIdProperty, uniqueIdProperty, reader)
                1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        formSchemeProperty, formSchemeProperty, reader)
                2 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        valueProperty, valueProperty, reader)
                // An explicit null is accepted here, but the list is required at construction, so
                // {"expressionResultErrors":null} passes this branch and then fails with
                // missingProperty.
                3 -> expressionResultErrors = nullableListOfStringAdapter.fromJson(reader)
                4 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        valueAssignedProperty, valueAssignedProperty, reader)
                // None of the next four branches checks for null, so a null value and an absent
                // key both hand null to the constructor.
                5 -> maxLengthEvaluated = nullableIntAdapter.fromJson(reader)
                // This shares the adapter with maxLengthEvaluated; a key "minLengthEvaluated"
                // matches index 6 and sets only this slot.
                6 -> minLengthEvaluated = nullableIntAdapter.fromJson(reader)
                7 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                8 -> defaultValueEvaluated = nullableStringAdapter.fromJson(reader)
                9 -> configurationErrors = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName discarded the unmatched key, and skipValue discards its whole
                    // value, nested or not, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in order, so with uniqueId present and formScheme absent, the
        // formScheme missingProperty is thrown before any other. Both error lists must have held a
        // non-null list, because a null there is reported as missing.
        return StringFormStorable(
                uniqueId = uniqueId ?: throw Util.missingProperty(uniqueIdProperty, uniqueIdProperty, reader),
                formScheme = formScheme ?: throw Util.missingProperty(formSchemeProperty, formSchemeProperty, reader),
                value = value_ ?: throw Util.missingProperty(valueProperty, valueProperty, reader),
                valueAssigned = valueAssigned ?: throw Util.missingProperty(valueAssignedProperty,
                valueAssignedProperty, reader),
                maxLengthEvaluated = maxLengthEvaluated,
                minLengthEvaluated = minLengthEvaluated,
                isVisibleEvaluated = isVisibleEvaluated,
                defaultValueEvaluated = defaultValueEvaluated,
                expressionResultErrors = expressionResultErrors ?: throw Util.missingProperty(expressionResultErrorsProperty, expressionResultErrorsProperty, reader),
                configurationErrors = configurationErrors ?: throw Util.missingProperty(configurationErrorsProperty, configurationErrorsProperty, reader))
    }

    /**
     * Writes all ten keys; a null value is refused, and nullSafe() is the wrapper for that case.
     */
    public override fun toJson(writer: JsonWriter, value_: StringFormStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name(uniqueIdProperty)
        stringAdapter.toJson(writer, value_.uniqueId)

        writer.name(formSchemeProperty)
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)

        writer.name(valueProperty)
        stringAdapter.toJson(writer, value_.value)

        writer.name(valueAssignedProperty)
        booleanAdapter.toJson(writer, value_.valueAssigned)

        // Null optional values go to the nullable adapters, and the writer's serializeNulls
        // setting decides whether the key is then emitted.
        writer.name(maxLengthEvaluatedProperty)
        nullableIntAdapter.toJson(writer, value_.maxLengthEvaluated)

        writer.name(minLengthEvaluatedProperty)
        nullableIntAdapter.toJson(writer, value_.minLengthEvaluated)

        writer.name(isVisibleEvaluatedProperty)
        nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)

        writer.name(defaultValueEvaluatedProperty)
        nullableStringAdapter.toJson(writer, value_.defaultValueEvaluated)

        // The error lists are written after the optional fields, an order fromJson does not depend
        // on because it matches keys by name.
        writer.name(expressionResultErrorsProperty)
        nullableListOfStringAdapter.toJson(writer, value_.expressionResultErrors)

        writer.name(configurationErrorsProperty)
        nullableListOfStringAdapter.toJson(writer, value_.configurationErrors)
        writer.endObject()
    }

    /**
     * Returns GeneratedJsonAdapter(StringFormStorable), 40 characters, which matches the builder's
     * initial capacity.
     */
    public override fun toString(): String {
        return StringBuilder(40).append("GeneratedJsonAdapter(").append("StringFormStorable").append(')').toString()
    }
}
