/*
 * Maps ImageFormStorable to and from a JSON object through Moshi, using nine keys held in
 * file-private constants. The constructor resolves one delegate adapter per property type.
 * fromJson loops over the keys in any order, routes each known key through its delegate and skips
 * the rest, then builds the storable and reports the first required key that was absent. toJson
 * writes the keys back in options order through the same delegates, and both directions take their
 * names from the shared constants. The processingErrors property travels under the singular key
 * processingError.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.values.ImageValue
import com.ixlatix.sincap.forms.storables.ImageFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ImageFormStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ImageFormStorable>() {

    /**
     * Position here is the index selectName returns, and the when branches in fromJson depend on
     * it: value is 2, processingError is 5 and maxSizeEvaluated is 8. New keys go at the end, with
     * a branch using the same index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        UNIQUE_ID,
        FORM_SCHEME,
        VALUE,
        VALUE_ASSIGNED,
        IS_VISIBLE_EVALUATED,
        PROCESSING_ERROR,
        EXPRESSION_RESULT_ERRORS,
        CONFIGURATION_ERRORS,
        MAX_SIZE_EVALUATED,
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        UNIQUE_ID,
    )

    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> = moshi.adapter(
        IFormItemScheme::class.java,
        emptySet(),
        FORM_SCHEME,
    )

    /**
     * nullSafe() lets a null value pass in both directions without reaching the ImageValue
     * adapter, so a storable with no image round-trips as null.
     */
    private val nullableImageValueAdapter: JsonAdapter<ImageValue?> =
        moshi.adapter<ImageValue>(ImageValue::class.java, emptySet(), VALUE).nullSafe()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        VALUE_ASSIGNED,
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        IS_VISIBLE_EVALUATED,
    )

    /**
     * One instance serves processingError, expressionResultErrors and configurationErrors, and all
     * three of them are required and non-null.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java,
        ),
        emptySet(),
        EXPRESSION_RESULT_ERRORS,
    )

    /**
     * A boxed Int, so maxSizeEvaluated may be null or absent; the number is taken as given, with
     * no range check.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), MAX_SIZE_EVALUATED)

    override fun toString(): String = "GeneratedJsonAdapter(ImageFormStorable)"

    override fun fromJson(reader: JsonReader): ImageFormStorable {
        reader.beginObject()
        // All locals start as null, so after the loop a required property that is still null means
        // its key was absent, which missingProperty reports. An explicit JSON null is caught
        // earlier by unexpectedNull.
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value: ImageValue? = null
        var valueAssigned: Boolean? = null
        var visibleEvaluated: Boolean? = null
        var processingErrors: List<String>? = null
        var expressionErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        var maxSizeEvaluated: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "uniqueId",
                        UNIQUE_ID,
                        reader,
                    )
                }
                1 -> {
                    formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "formScheme",
                        FORM_SCHEME,
                        reader,
                    )
                }
                2 -> value = nullableImageValueAdapter.fromJson(reader)
                // valueAssigned is required, so an explicit null is rejected here with an error
                // naming the key.
                3 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "valueAssigned",
                    VALUE_ASSIGNED,
                    reader,
                )
                4 -> visibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                // The key is the singular processingError while the stored list is
                // processingErrors, and both names passed to the error use the singular form.
                5 -> processingErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "processingError",
                    PROCESSING_ERROR,
                    reader,
                )
                6 -> expressionErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "expressionResultErrors",
                    EXPRESSION_RESULT_ERRORS,
                    reader,
                )
                7 -> configurationErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "configurationErrors",
                    CONFIGURATION_ERRORS,
                    reader,
                )
                // A repeated key is not an error: as in every branch, the last occurrence
                // overwrites the earlier ones.
                8 -> maxSizeEvaluated = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // The required checks run in argument order, so the reported key is the first absent one
        // among uniqueId, formScheme, valueAssigned, processingError, expressionResultErrors and
        // configurationErrors. For example, an object holding everything except the three error
        // lists fails naming processingError. value, isVisibleEvaluated and maxSizeEvaluated
        // default to null.
        return ImageFormStorable(
            uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", UNIQUE_ID, reader),
            formScheme = formScheme ?: throw Util.missingProperty("formScheme", FORM_SCHEME, reader),
            value = value,
            valueAssigned = valueAssigned
                ?: throw Util.missingProperty("valueAssigned", VALUE_ASSIGNED, reader),
            isVisibleEvaluated = visibleEvaluated,
            processingErrors = processingErrors
                ?: throw Util.missingProperty("processingError", PROCESSING_ERROR, reader),
            expressionResultErrors = expressionErrors
                ?: throw Util.missingProperty(
                    "expressionResultErrors",
                    EXPRESSION_RESULT_ERRORS,
                    reader,
                ),
            configurationErrors = configurationErrors
                ?: throw Util.missingProperty("configurationErrors", CONFIGURATION_ERRORS, reader),
            maxSizeEvaluated = maxSizeEvaluated,
        )
    }

    /**
     * A null storable is rejected instead of being written, so callers holding a nullable value
     * must wrap this adapter in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ImageFormStorable?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name(UNIQUE_ID)
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name(FORM_SCHEME)
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
        // For a null value, isVisibleEvaluated or maxSizeEvaluated, the delegate writes JSON null.
        // Whether the key stays in the output depends on the writer's serializeNulls setting, and
        // fromJson reads either form back as null.
        writer.name(VALUE)
        nullableImageValueAdapter.toJson(writer, value_.value)
        writer.name(VALUE_ASSIGNED)
        booleanAdapter.toJson(writer, value_.valueAssigned)
        writer.name(IS_VISIBLE_EVALUATED)
        nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)
        writer.name(PROCESSING_ERROR)
        listOfStringAdapter.toJson(writer, value_.processingErrors)
        writer.name(EXPRESSION_RESULT_ERRORS)
        listOfStringAdapter.toJson(writer, value_.expressionResultErrors)
        writer.name(CONFIGURATION_ERRORS)
        listOfStringAdapter.toJson(writer, value_.configurationErrors)
        writer.name(MAX_SIZE_EVALUATED)
        nullableIntAdapter.toJson(writer, value_.maxSizeEvaluated)
        writer.endObject()
    }
}

/**
 * These constants are private to this file, so they can share names with the GPS adapter's
 * constants without a clash; each string is both the key matched on read and the key written.
 */
private const val CONFIGURATION_ERRORS: String = "configurationErrors"

private const val EXPRESSION_RESULT_ERRORS: String = "expressionResultErrors"

private const val FORM_SCHEME: String = "formScheme"

private const val IS_VISIBLE_EVALUATED: String = "isVisibleEvaluated"

private const val MAX_SIZE_EVALUATED: String = "maxSizeEvaluated"

private const val PROCESSING_ERROR: String = "processingError"

private const val UNIQUE_ID: String = "uniqueId"

private const val VALUE: String = "value"

private const val VALUE_ASSIGNED: String = "valueAssigned"
