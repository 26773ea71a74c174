/*
 * Converts a RepeaterFormStorable to and from JSON. Only uniqueId, formScheme,
 * expressionResultErrors and configurationErrors are required; the other four fields may be absent
 * or null. formScheme is read through the adapter Moshi provides for IFormItemScheme and must then
 * turn out to be a RepeatScheme. items is decoded as a list of lists whose elements are read by
 * Moshi's adapter for IFormItemStorable. Delegate adapters are resolved once at construction and
 * are shared by fields of the same type. Writing names all eight keys, and whether null fields
 * appear depends on the writer's serializeNulls setting.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.RepeaterFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RepeaterFormStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RepeaterFormStorable>() {
    /**
     * Branch indices in fromJson follow this order, which is not the order toJson writes keys in;
     * for example, "visibleEvaluated" is index 3 here but is written sixth.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "uniqueId",
            "formScheme",
            "items",
            "visibleEvaluated",
            "minQuantityEvaluated",
            "maxQuantityEvaluated",
            "expressionResultErrors",
            "configurationErrors"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "uniqueId")

    /**
     * This adapter can yield any IFormItemScheme. fromJson narrows the result to RepeatScheme only
     * after the object has been read.
     */
    private val formItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
        moshi.adapter<IFormItemScheme>(IFormItemScheme::class.java, emptySet(), "formScheme")

    /**
     * This decodes a JSON array of arrays. Its element type is the IFormItemStorable interface, so
     * the Moshi instance must hold an adapter able to decode that interface.
     */
    private val nullableListOfListOfIFormItemStorableAdapter: JsonAdapter<List<List<IFormItemStorable>>> =
        moshi.adapter<List<List<IFormItemStorable>>>(
            Types.newParameterizedType(
                List::class.java,
                Types.newParameterizedType(List::class.java, IFormItemStorable::class.java)
            ),
            emptySet(),
            "items"
        )

    /**
     * One list adapter is shared by expressionResultErrors and configurationErrors.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(
            `Types`.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "expressionErrors"
        )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "visibleEvaluated")

    /**
     * nullSafe lets a JSON null come back as Kotlin null instead of reaching the Int adapter. The
     * same instance is reused for both quantity fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "minQuantityEvaluated").nullSafe()

    /**
     * Required and optional keys are treated differently here. uniqueId and formScheme reject an
     * explicit null as soon as it is read, while the other six keys accept null during the scan.
     * Of those six, only the two error lists are checked once the object has closed.
     */
    override fun fromJson(reader: JsonReader): RepeaterFormStorable? {
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var items: List<List<IFormItemStorable>>? = null
        var visibleEvaluated: Boolean? = null
        var minQuantityEvaluated: Int? = null
        var maxQuantityEvaluated: Int? = null
        var expressionResultErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> uniqueId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("uniqueId", "uniqueId", reader)
                1 -> formScheme = formItemSchemeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("formScheme", "formScheme", reader)
                // From this branch on, an explicit null is stored as null rather than rejected.
                // For the two error lists, such a null is later reported as a missing property,
                // exactly as if the key had been absent.
                2 -> items = nullableListOfListOfIFormItemStorableAdapter.fromJson(reader)
                3 -> visibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                4 -> minQuantityEvaluated = nullableIntAdapter.fromJson(reader)
                5 -> maxQuantityEvaluated = nullableIntAdapter.fromJson(reader)
                6 -> expressionResultErrors = nullableListOfStringAdapter.fromJson(reader)
                7 -> configurationErrors = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // An unmatched name is not consumed by selectName, so it is skipped along with
                    // its value, and unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in this order, so an object lacking both uniqueId and formScheme reports
        // uniqueId.
        if (uniqueId == null) {
            throw Util.missingProperty("uniqueId", "uniqueId", reader)
        }
        // A scheme of any other kind counts as missing
        val repeatScheme = formScheme as? RepeatScheme
            ?: throw Util.missingProperty("formScheme", "formScheme", reader)
        // The error lists are required even though their adapter accepts null. An object that has
        // a valid uniqueId and a RepeatScheme but no expressionResultErrors still fails here.
        if (expressionResultErrors == null) {
            throw Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader)
        }
        if (configurationErrors == null) {
            throw Util.missingProperty("configurationErrors", "configurationErrors", reader)
        }
        return RepeaterFormStorable(
            uniqueId,
            repeatScheme,
            items,
            visibleEvaluated,
            minQuantityEvaluated,
            maxQuantityEvaluated,
            expressionResultErrors,
            configurationErrors
        )
    }

    /**
     * The two error lists are written before the evaluated fields, unlike the order of the read
     * table. Reading matches keys by name, so this difference does not affect a round trip.
     */
    override fun toJson(writer: JsonWriter, value: RepeaterFormStorable?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value.uniqueId)
        writer.name("formScheme")
        formItemSchemeAdapter.toJson(writer, value.formScheme)
        writer.name("items")
        nullableListOfListOfIFormItemStorableAdapter.toJson(writer, value.items)
        writer.name("expressionResultErrors")
        nullableListOfStringAdapter.toJson(writer, value.expressionResultErrors)
        writer.name("configurationErrors")
        nullableListOfStringAdapter.toJson(writer, value.configurationErrors)
        writer.name("visibleEvaluated")
        nullableBooleanAdapter.toJson(writer, value.visibleEvaluated)
        writer.name("minQuantityEvaluated")
        nullableIntAdapter.toJson(writer, value.minQuantityEvaluated)
        writer.name("maxQuantityEvaluated")
        nullableIntAdapter.toJson(writer, value.maxQuantityEvaluated)
        writer.endObject()
    }

    /**
     * This is the printed label of the adapter, naming RepeaterFormStorable.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "RepeaterFormStorable" + ")"
}
