/*
 * Converts a TimeFormStorable to and from a JSON object with seven named keys, using Moshi. The
 * constructor takes one delegate adapter per field type from the given Moshi instance, and both
 * error lists share the same list adapter. fromJson matches each key to a position in the options
 * table, then checks required fields once the object closes. toJson always writes all seven keys
 * in the same fixed order. The fields uniqueId, formScheme, valueAssigned and both error lists are
 * required, while value and isVisibleEvaluated may be null or absent.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.TimeFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalTime

class TimeFormStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TimeFormStorable>() {
    /**
     * Position in this list is the index that selectName returns, and the when branches in
     * fromJson rely on it (0 is uniqueId through 6 is configurationErrors). Reordering these names
     * without also reordering the branches would store values in the wrong fields.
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
    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> = moshi.adapter(
        IFormItemScheme::class.java,
        emptySet(),
        "formScheme",
    )
    /**
     * The Moshi instance passed in must be able to supply an adapter for LocalTime, or building
     * this adapter fails.
     */
    private val nullableLocalTimeAdapter: JsonAdapter<LocalTime?> = moshi.adapter(
        LocalTime::class.java,
        emptySet(),
        "value",
    )
    /**
     * The primitive type is used for the required flag, while the boxed type below is used for the
     * field that may hold null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "valueAssigned",
    )
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "isVisibleEvaluated",
    )
    /**
     * This one adapter decodes both expressionResultErrors and configurationErrors; the last
     * argument only labels the lookup.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java,
        ),
        emptySet(),
        "expressionResultErrors",
    )

    /**
     * The three appends total 38 characters (21 + 16 + 1), so the initial capacity fits
     * "GeneratedJsonAdapter(TimeFormStorable)" exactly.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("TimeFormStorable")
        append(')')
    }

    /**
     * Every local starts as null so a key that never appears can be told apart after the loop. If
     * a key is repeated, the last value wins. An explicit JSON null on a required key throws
     * unexpectedNull at once, while a missing key throws missingProperty only after endObject.
     */
    override fun fromJson(reader: JsonReader): TimeFormStorable {
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value: LocalTime? = null
        var valueAssigned: Boolean? = null
        var isVisibleEvaluated: Boolean? = null
        var expressionResultErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    uniqueId = stringAdapter.fromJson(reader)
                    if (uniqueId == null) {
                        throw Util.unexpectedNull(
                            "uniqueId",
                            "uniqueId",
                            reader,
                        )
                    }
                }

                1 -> {
                    formScheme = iFormItemSchemeAdapter.fromJson(reader)
                    if (formScheme == null) {
                        throw Util.unexpectedNull(
                            "formScheme",
                            "formScheme",
                            reader,
                        )
                    }
                }

                // An explicit null and a missing key both leave value as null; no error is raised.
                2 -> value = nullableLocalTimeAdapter.fromJson(reader)
                3 -> {
                    valueAssigned = booleanAdapter.fromJson(reader)
                    if (valueAssigned == null) {
                        throw Util.unexpectedNull(
                            "valueAssigned",
                            "valueAssigned",
                            reader,
                        )
                    }
                }

                // Like value, isVisibleEvaluated stays null when absent or null.
                4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                5 -> {
                    expressionResultErrors = listOfStringAdapter.fromJson(reader)
                    if (expressionResultErrors == null) {
                        throw Util.unexpectedNull(
                            "expressionResultErrors",
                            "expressionResultErrors",
                            reader,
                        )
                    }
                }

                6 -> {
                    configurationErrors = listOfStringAdapter.fromJson(reader)
                    if (configurationErrors == null) {
                        throw Util.unexpectedNull(
                            "configurationErrors",
                            "configurationErrors",
                            reader,
                        )
                    }
                }
            }
        }
        reader.endObject()
        // These checks run in field order, so {"uniqueId":"a"} fails at formScheme before the
        // others are checked.
        if (uniqueId == null) {
            throw Util.missingProperty(
                "uniqueId",
                "uniqueId",
                reader,
            )
        }
        if (formScheme == null) {
            throw Util.missingProperty(
                "formScheme",
                "formScheme",
                reader,
            )
        }
        if (valueAssigned == null) {
            throw Util.missingProperty(
                "valueAssigned",
                "valueAssigned",
                reader,
            )
        }
        if (expressionResultErrors == null) {
            throw Util.missingProperty(
                "expressionResultErrors",
                "expressionResultErrors",
                reader,
            )
        }
        if (configurationErrors == null) {
            throw Util.missingProperty(
                "configurationErrors",
                "configurationErrors",
                reader,
            )
        }
        // By this point every required local has passed its null check, so each one is smart-cast
        // to its non-null type.
        return TimeFormStorable(
            uniqueId = uniqueId,
            formScheme = formScheme,
            value = value,
            valueAssigned = valueAssigned,
            isVisibleEvaluated = isVisibleEvaluated,
            expressionResultErrors = expressionResultErrors,
            configurationErrors = configurationErrors,
        )
    }

    /**
     * A null argument throws instead of writing JSON null. Whether a null value or
     * isVisibleEvaluated shows up in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: TimeFormStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(
            writer,
            value_.uniqueId,
        )
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(
            writer,
            value_.formScheme,
        )
        writer.name("value")
        nullableLocalTimeAdapter.toJson(
            writer,
            value_.value,
        )
        writer.name("valueAssigned")
        booleanAdapter.toJson(
            writer,
            value_.valueAssigned,
        )
        writer.name("isVisibleEvaluated")
        nullableBooleanAdapter.toJson(
            writer,
            value_.isVisibleEvaluated,
        )
        writer.name("expressionResultErrors")
        listOfStringAdapter.toJson(
            writer,
            value_.expressionResultErrors,
        )
        writer.name("configurationErrors")
        listOfStringAdapter.toJson(
            writer,
            value_.configurationErrors,
        )
        writer.endObject()
    }
}
