/*
 * Converts CanvasFormStorable objects to and from JSON objects with Moshi. The seven properties
 * split into five required ones (uniqueId, formScheme, valueAssigned and the two error lists) and
 * two optional ones (value and isVisibleEvaluated). The constructor looks up one delegate adapter
 * per value type from the supplied Moshi, and both directions hand each property's value to its
 * delegate. Reading collects values into local nullable variables in whatever key order the input
 * has, and builds the object only after the closing brace, so presence of required keys is checked
 * in one place.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.CanvasFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for CanvasFormStorable.
 */
class CanvasFormStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CanvasFormStorable>() {
    /**
     * selectName in fromJson returns a name's position in this list, so the when branches 0 to 6
     * depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uniqueId",
        "formScheme",
        "value",
        "valueAssigned",
        "isVisibleEvaluated",
        "expressionResultErrors",
        "configurationErrors",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "uniqueId",
    )
    /**
     * The given Moshi must be able to supply an adapter for the IFormItemScheme interface, or
     * constructing this adapter fails.
     */
    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> = moshi.adapter(
        IFormItemScheme::class.java,
        emptySet(),
        "formScheme",
    )
    /**
     * This is the same lookup as stringAdapter; the difference in nullability lies only in
     * fromJson, which keeps a null result for value instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "value",
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "valueAssigned",
    )
    /**
     * This is looked up by the boxed Boolean type rather than the primitive type used for
     * booleanAdapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "isVisibleEvaluated",
    )
    /**
     * One list adapter serves both expressionResultErrors and configurationErrors, in reading and
     * in writing.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java,
        ),
        emptySet(),
        "expressionResultErrors",
    )

    /**
     * The capacity of 40 equals the result length: 21 characters of prefix, 18 of class name and 1
     * closing parenthesis.
     */
    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("CanvasFormStorable").append(')')
        }

    /**
     * Unknown keys are skipped and a later duplicate key overwrites the earlier value. A JSON null
     * for a required property throws unexpectedNull at once, while an absent required key throws
     * missingProperty after the object is closed.
     */
    override fun fromJson(reader: JsonReader): CanvasFormStorable {
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value: String? = null
        var valueAssigned: Boolean? = null
        var isVisibleEvaluated: Boolean? = null
        var expressionResultErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    uniqueId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uniqueId", "uniqueId", reader)
                1 ->
                    formScheme = iFormItemSchemeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("formScheme", "formScheme", reader)
                // A null result is kept, so value ends up null both when the key holds null and
                // when it is absent.
                2 -> value = nullableStringAdapter.fromJson(reader)
                3 ->
                    valueAssigned = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("valueAssigned", "valueAssigned", reader)
                4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                5 ->
                    expressionResultErrors = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expressionResultErrors", "expressionResultErrors", reader)
                6 ->
                    configurationErrors = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("configurationErrors", "configurationErrors", reader)
                -1 -> {
                    // The unmatched name and its whole value, including any nested object or
                    // array, must be consumed before the loop calls hasNext again.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, input with every key except configurationErrors reaches this call and
        // throws missingProperty for configurationErrors.
        return CanvasFormStorable(
            uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
            formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
            value = value,
            valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned", "valueAssigned", reader),
            isVisibleEvaluated = isVisibleEvaluated,
            expressionResultErrors = expressionResultErrors
                ?: throw Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader),
            configurationErrors = configurationErrors
                ?: throw Util.missingProperty("configurationErrors", "configurationErrors", reader),
        )
    }

    /**
     * Every key is written in the fixed order below. The nullable value and isVisibleEvaluated are
     * passed through as they are, so how a null appears in the output is left to the delegates and
     * the writer's settings.
     */
    override fun toJson(writer: JsonWriter, value_: CanvasFormStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.name("valueAssigned")
        booleanAdapter.toJson(writer, value_.valueAssigned)
        writer.name("isVisibleEvaluated")
        nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)
        writer.name("expressionResultErrors")
        listOfStringAdapter.toJson(writer, value_.expressionResultErrors)
        writer.name("configurationErrors")
        listOfStringAdapter.toJson(writer, value_.configurationErrors)
        writer.endObject()
    }
}
