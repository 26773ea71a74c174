/*
 * Converts GpsFormStorable to and from a JSON object with Moshi, keyed by the seven names held in
 * the file-private constants at the bottom. The constructor resolves one delegate adapter per
 * property type from the supplied Moshi instance, and fromJson and toJson route each property
 * through its delegate. Reading accepts keys in any order, skips unknown ones and builds the
 * object only after the closing brace. Writing emits the keys in a fixed order; a null optional
 * value becomes JSON null or is dropped, depending on the writer's serializeNulls setting, and
 * either form reads back as null.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.GpsFormStorable
import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GpsFormStorableJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GpsFormStorable>() {

    /**
     * Position in this list is the index selectName returns: uniqueId is 0 and configurationErrors
     * is 6. The when branches in fromJson depend on this order, so a new key must be appended here
     * and given a branch with the same index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        UNIQUE_ID,
        FORM_SCHEME,
        VALUE,
        VALUE_ASSIGNED,
        IS_VISIBLE_EVALUATED,
        EXPRESSION_RESULT_ERRORS,
        CONFIGURATION_ERRORS,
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
     * nullSafe() reads a JSON null as Kotlin null and writes a Kotlin null as JSON null without
     * reaching the LocationItemStorable adapter, so a storable with no location survives a round
     * trip.
     */
    private val nullableLocationItemStorableAdapter: JsonAdapter<LocationItemStorable?> =
        moshi
            .adapter<LocationItemStorable>(LocationItemStorable::class.java, emptySet(), "value")
            .nullSafe()

    /**
     * javaPrimitiveType asks for the primitive boolean adapter, used for the required
     * valueAssigned; the adapter below asks for the boxed type so that isVisibleEvaluated may be
     * null.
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
     * Shared by both string-list properties, expressionResultErrors and configurationErrors, and
     * both of them must be non-null.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java,
        ),
        emptySet(),
        "expressionResultErrors",
    )

    override fun toString(): String = "GeneratedJsonAdapter(GpsFormStorable)"

    override fun fromJson(reader: JsonReader): GpsFormStorable {
        reader.beginObject()
        // Every local starts as null, so after the loop a null means the key never appeared; a
        // required key that is still null then raises missingProperty instead of taking a default.
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var value: LocationItemStorable? = null
        var valueAssigned: Boolean? = null
        var visibleEvaluated: Boolean? = null
        var expressionErrors: List<String>? = null
        var configurationErrors: List<String>? = null

        // If a key appears twice, the later value overwrites the earlier one, since each branch
        // simply reassigns its local.
        while (reader.hasNext()) {
            // A result of -1 means no name in options matched, and the unknown key and its whole
            // value, nested objects included, are skipped so extra fields in stored data do not
            // fail the read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required property fails at once through
                    // unexpectedNull, which keeps it apart from a key that is missing altogether
                    // and reported after the loop.
                    uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "uniqueId",
                        "uniqueId",
                        reader,
                    )
                }
                1 -> {
                    formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "formScheme",
                        "formScheme",
                        reader,
                    )
                }
                // value and isVisibleEvaluated are optional: a JSON null or an absent key both
                // leave the local as null, and that null is passed straight to the constructor.
                2 -> value = nullableLocationItemStorableAdapter.fromJson(reader)
                3 -> {
                    valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "valueAssigned",
                        "valueAssigned",
                        reader,
                    )
                }
                4 -> visibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                5 -> {
                    expressionErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expressionResultErrors",
                        "expressionResultErrors",
                        reader,
                    )
                }
                6 -> {
                    configurationErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "configurationErrors",
                        "configurationErrors",
                        reader,
                    )
                }
            }
        }
        reader.endObject()

        // The required checks run in argument order, so when several keys are missing the error
        // names the first absent one among uniqueId, formScheme, valueAssigned,
        // expressionResultErrors and configurationErrors; for example {"uniqueId":"a"} fails
        // naming formScheme.
        return GpsFormStorable(
            uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
            formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
            value = value,
            valueAssigned = valueAssigned
                ?: throw Util.missingProperty("valueAssigned", "valueAssigned", reader),
            isVisibleEvaluated = visibleEvaluated,
            expressionResultErrors = expressionErrors
                ?: throw Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader),
            configurationErrors = configurationErrors
                ?: throw Util.missingProperty("configurationErrors", "configurationErrors", reader),
        )
    }

    /**
     * A null storable is rejected instead of being written as JSON null, so callers holding a
     * nullable value must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GpsFormStorable?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
        // With a null location the delegate writes JSON null; whether the value key stays in the
        // output depends on the writer's serializeNulls setting, and fromJson reads either form
        // back as null.
        writer.name("value")
        nullableLocationItemStorableAdapter.toJson(writer, value_.value)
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

/**
 * These constants are private to this file, so the image adapter can declare constants with the
 * same names without a clash; each string is the JSON key used both for matching on read and for
 * writing.
 */
private const val CONFIGURATION_ERRORS: String = "configurationErrors"

private const val EXPRESSION_RESULT_ERRORS: String = "expressionResultErrors"

private const val FORM_SCHEME: String = "formScheme"

private const val IS_VISIBLE_EVALUATED: String = "isVisibleEvaluated"

private const val UNIQUE_ID: String = "uniqueId"

private const val VALUE: String = "value"

private const val VALUE_ASSIGNED: String = "valueAssigned"
