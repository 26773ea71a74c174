/*
 * Converts NumberFormStorable to and from a JSON object with ten named keys, using Moshi. The
 * constructor asks the given Moshi for an adapter for each field type up front, and fromJson and
 * toJson pass each field's value to those adapters. Reading keeps every field in a local and
 * checks the required fields only after the object closes, so keys may arrive in any order.
 * Writing always emits the same ten keys in a fixed order. Apart from the adapters and the key
 * table the class holds no state, so one instance serves repeated calls.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.NumberFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

@Suppress("GeneratedCode", "unused")
class NumberFormStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NumberFormStorable>() {
    /**
     * selectName returns a key's position in this list, or -1 for any other key. The branches in
     * fromJson are numbered by that position, so a reorder or insertion here must be made there
     * too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uniqueId", "formScheme",
            "value", "valueAssigned", "isVisibleEvaluated", "minValueEvaluated", "maxValueEvaluated",
            "defaultValueEvaluated", "configurationErrors", "expressionResultErrors")

    /**
     * The third argument names the field in the error Moshi raises when it has no adapter for the
     * type. That error fails construction, so the Moshi passed in must supply adapters for String,
     * IFormItemScheme, BigDecimal, Boolean and List of String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "uniqueId")

    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
            moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
            emptySet(), "value")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "valueAssigned")

    /**
     * javaObjectType requests the boxed Boolean adapter, which reads JSON null as null. The
     * primitive lookup used for valueAssigned does not.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isVisibleEvaluated")

    /**
     * This is the same BigDecimal lookup as bigDecimalAdapter, and only the declared type admits
     * null. Whether a JSON null reads back as null depends on the BigDecimal adapter that Moshi
     * supplies.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
            emptySet(), "minValueEvaluated")

    /**
     * Shared by configurationErrors and expressionResultErrors, which both hold lists of strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "configurationErrors")

    /**
     * Capacity 40 is the exact result length: 21 characters of prefix, 18 for the class name and 1
     * for the closing parenthesis, so the builder never grows.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("NumberFormStorable").append(')')
    }

    /**
     * A required field (uniqueId, formScheme, value, valueAssigned or either error list) fails in
     * two ways. An explicit JSON null throws at its key, and an absent key throws once the object
     * closes. The four evaluated fields stay null when absent or null. For example, an object
     * holding only the six required keys yields null isVisibleEvaluated, minValueEvaluated,
     * maxValueEvaluated and defaultValueEvaluated. A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): NumberFormStorable {
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value: BigDecimal? = null
        var valueAssigned: Boolean? = null
        var isVisibleEvaluated: Boolean? = null
        var minValueEvaluated: BigDecimal? = null
        var maxValueEvaluated: BigDecimal? = null
        var defaultValueEvaluated: BigDecimal? = null
        var configurationErrors: List<String>? = null
        var expressionResultErrors: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueId", "uniqueId",
                        reader)
                1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formScheme", "formScheme",
                        reader)
                2 -> value = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                reader)
                3 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueAssigned", "valueAssigned",
                        reader)
                4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                5 -> minValueEvaluated = nullableBigDecimalAdapter.fromJson(reader)
                6 -> maxValueEvaluated = nullableBigDecimalAdapter.fromJson(reader)
                7 -> defaultValueEvaluated = nullableBigDecimalAdapter.fromJson(reader)
                8 -> configurationErrors = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("configurationErrors", "configurationErrors", reader)
                9 -> expressionResultErrors = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expressionResultErrors", "expressionResultErrors", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // an unknown key of any shape is passed over and the reader lands on the next
                    // name.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. The missing-property checks below run only after this point,
        // once every key has been seen.
        reader.endObject()
        return NumberFormStorable(
                uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
                formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
                value = value ?: throw Util.missingProperty("value__", "value", reader),
                valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned", "valueAssigned", reader),
                isVisibleEvaluated = isVisibleEvaluated,
                minValueEvaluated = minValueEvaluated,
                maxValueEvaluated = maxValueEvaluated,
                defaultValueEvaluated = defaultValueEvaluated,
                configurationErrors = configurationErrors ?: throw Util.missingProperty("configurationErrors", "configurationErrors", reader),
                expressionResultErrors = expressionResultErrors ?: throw Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader)
        )
    }

    /**
     * Passing null throws instead of writing JSON null; wrapping this adapter with nullSafe()
     * handles null before it reaches here. If a nullable field is null and its adapter writes JSON
     * null while the writer's serializeNulls is off, Moshi drops the key as well. fromJson then
     * reads that key back as null.
     */
    override fun toJson(writer: JsonWriter, value_: NumberFormStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
        writer.name("value")
        bigDecimalAdapter.toJson(writer, value_.value)
        writer.name("valueAssigned")
        booleanAdapter.toJson(writer, value_.valueAssigned)
        writer.name("isVisibleEvaluated")
        nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)
        writer.name("minValueEvaluated")
        nullableBigDecimalAdapter.toJson(writer, value_.minValueEvaluated)
        writer.name("maxValueEvaluated")
        nullableBigDecimalAdapter.toJson(writer, value_.maxValueEvaluated)
        writer.name("defaultValueEvaluated")
        nullableBigDecimalAdapter.toJson(writer, value_.defaultValueEvaluated)
        writer.name("configurationErrors")
        listOfStringAdapter.toJson(writer, value_.configurationErrors)
        writer.name("expressionResultErrors")
        listOfStringAdapter.toJson(writer, value_.expressionResultErrors)
        writer.endObject()
    }
}
