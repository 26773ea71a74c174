/*
 * Converts DateFormStorable objects to and from JSON objects with Moshi, with the value held as a
 * LocalDate. Five properties are required: uniqueId, formScheme, valueAssigned and the two error
 * lists. value and isVisibleEvaluated may be null or absent. Delegate adapters are resolved from
 * the supplied Moshi once, at construction. fromJson gathers values key by key into locals and
 * builds the object after the closing brace, and toJson writes all seven keys in one fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.DateFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalDate

/**
 * Moshi JSON adapter for DateFormStorable.
 */
class DateFormStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DateFormStorable>() {
    /**
     * Branch numbers in fromJson are positions in this list, so reordering or inserting names
     * changes which variable each key fills.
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
     * Moshi has no built-in LocalDate support, so the supplied instance must already have an
     * adapter registered for it.
     */
    private val nullableLocalDateAdapter: JsonAdapter<LocalDate> = moshi.adapter(
        LocalDate::class.java,
        emptySet(),
        "value",
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "valueAssigned",
    )
    /**
     * This uses the boxed Boolean type, whereas booleanAdapter above uses the primitive one.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "isVisibleEvaluated",
    )
    /**
     * This single adapter reads and writes both expressionResultErrors and configurationErrors.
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
     * The capacity of 38 matches the result: 21 prefix characters, 16 for the class name, 1 for
     * the parenthesis.
     */
    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(").append("DateFormStorable").append(')')
        }

    /**
     * Keys may come in any order, and a repeated key keeps its last value. Required properties
     * fail in two ways: an explicit JSON null throws unexpectedNull during the loop, and a missing
     * key throws missingProperty when the object is built.
     */
    override fun fromJson(reader: JsonReader): DateFormStorable {
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value: LocalDate? = null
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
                // No null check is made here, so a JSON null and an absent key both leave value
                // null.
                2 -> value = nullableLocalDateAdapter.fromJson(reader)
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
                    // Skipping both the unmatched name and its value keeps the reader positioned
                    // at the next name or at the end of the object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object holding only uniqueId and formScheme throws missingProperty for
        // valueAssigned, the first required property still null.
        return DateFormStorable(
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
     * Passing a null object throws; nullable handling for the whole object comes from wrapping
     * this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: DateFormStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null value or isVisibleEvaluated entries are handed to their delegates unchanged, so
        // whether they appear in the output depends on those delegates and the writer's settings.
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
        writer.name("value")
        nullableLocalDateAdapter.toJson(writer, value_.value)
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
