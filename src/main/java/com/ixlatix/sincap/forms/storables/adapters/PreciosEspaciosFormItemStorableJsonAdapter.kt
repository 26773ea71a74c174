/*
 * Converts PreciosEspaciosFormItemStorable to and from a twelve-key JSON object through Moshi. The
 * constructor takes adapters from the given Moshi, and several fields share one: the three Int
 * counts share an adapter, as do the two Boolean evaluations. fromJson keeps each key's value in a
 * local until the object closes, then builds the item, failing if a required field never arrived.
 * toJson writes all twelve keys in a fixed order. The nested data source and value objects go
 * through their own adapters, wrapped so that null passes through.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.PreciosEspaciosFormItemStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosDataSourceStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("GeneratedCode", "unused")
class PreciosEspaciosFormItemStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreciosEspaciosFormItemStorable>() {
    /**
     * selectName maps a key to its position here, or -1. Positions 10 and 11 put
     * expressionResultErrors before configurationErrors, and the branches in fromJson follow that
     * order, so any change must be made in both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uniqueId", "formScheme",
            "dataSourceStorable", "value", "valueAssigned", "isVisibleEvaluated", "puertasEvaluated",
            "nivelesEvaluated", "frentesEvaluated", "planogramaEvaluated", "expressionResultErrors",
            "configurationErrors")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "uniqueId")

    private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
            moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

    /**
     * nullSafe() reads a JSON null as null and writes a null field as JSON null without calling
     * the wrapped adapter, which therefore only ever sees real objects.
     */
    private val nullablePreciosEspaciosDataSourceStorableAdapter: JsonAdapter<PreciosEspaciosDataSourceStorable?> =
            moshi.adapter<PreciosEspaciosDataSourceStorable>(PreciosEspaciosDataSourceStorable::class.java, emptySet(),
                    "dataSourceStorable").nullSafe()

    /**
     * Same nullSafe wrapping, so value may be null independently of valueAssigned.
     */
    private val nullablePreciosEspaciosStorableAdapter: JsonAdapter<PreciosEspaciosStorable?> =
            moshi.adapter<PreciosEspaciosStorable>(PreciosEspaciosStorable::class.java, emptySet(), "value").nullSafe()

    /**
     * Primitive Boolean lookup. A null from it becomes an error in fromJson, because valueAssigned
     * is required.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "valueAssigned")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isVisibleEvaluated")

    /**
     * Boxed Int lookup shared by puertasEvaluated, nivelesEvaluated and frentesEvaluated. It reads
     * JSON null as null, while a number that is not a whole int, such as 2.5, fails.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "puertasEvaluated")

    /**
     * Declared as List of String and shared by both error lists.
     */
    private val mutableListOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "expressionResultErrors")

    /**
     * 53 is the exact length: 21 prefix characters, 31 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("PreciosEspaciosFormItemStorable").append(')')
    }

    /**
     * Required fields are uniqueId, formScheme, valueAssigned and both error lists. A null for one
     * of them throws at its key, and absence throws after endObject. Every other field may be
     * absent or null. For example,
     * {"uniqueId":"u","formScheme":{...},"valueAssigned":false,"expressionResultErrors":[],"configurationErrors":[]}
     * yields an item whose data source, value and five evaluated fields are all null. If a key
     * appears twice, the later value overwrites the earlier.
     */
    override fun fromJson(reader: JsonReader): PreciosEspaciosFormItemStorable {
        var uniqueId: String? = null
        var formScheme: IFormItemScheme? = null
        var dataSourceStorable: PreciosEspaciosDataSourceStorable? = null
        var value: PreciosEspaciosStorable? = null
        var valueAssigned: Boolean? = null
        var isVisibleEvaluated: Boolean? = null
        var puertasEvaluated: Int? = null
        var nivelesEvaluated: Int? = null
        var frentesEvaluated: Int? = null
        var planogramaEvaluated: Boolean? = null
        var expressionResultErrors: List<String>? = null
        var configurationErrors: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueId", "uniqueId",
                        reader)
                1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formScheme", "formScheme",
                        reader)
                2 -> dataSourceStorable = nullablePreciosEspaciosDataSourceStorableAdapter.fromJson(reader)
                3 -> value = nullablePreciosEspaciosStorableAdapter.fromJson(reader)
                4 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueAssigned", "valueAssigned",
                        reader)
                5 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
                6 -> puertasEvaluated = nullableIntAdapter.fromJson(reader)
                7 -> nivelesEvaluated = nullableIntAdapter.fromJson(reader)
                8 -> frentesEvaluated = nullableIntAdapter.fromJson(reader)
                // planogramaEvaluated reuses the Boolean adapter of isVisibleEvaluated, so it too
                // reads JSON null as null.
                9 -> planogramaEvaluated = nullableBooleanAdapter.fromJson(reader)
                10 -> expressionResultErrors = mutableListOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expressionResultErrors", "expressionResultErrors", reader)
                11 -> configurationErrors = mutableListOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("configurationErrors", "configurationErrors", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well, whatever its shape, leaves the reader on the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        // Closing the object first lets the required-field checks see every key, in whatever order
        // the keys came.
        reader.endObject()
        return PreciosEspaciosFormItemStorable(
                uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
                formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
                dataSourceStorable = dataSourceStorable,
                value = value,
                valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned", "valueAssigned", reader),
                isVisibleEvaluated = isVisibleEvaluated,
                puertasEvaluated = puertasEvaluated,
                nivelesEvaluated = nivelesEvaluated,
                frentesEvaluated = frentesEvaluated,
                planogramaEvaluated = planogramaEvaluated,
                expressionResultErrors = expressionResultErrors
                        ?: throw Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader),
                configurationErrors = configurationErrors ?: throw
                Util.missingProperty("configurationErrors", "configurationErrors", reader)
        )
    }

    /**
     * A null item throws, so callers needing JSON null should use nullSafe() on this adapter. Keys
     * are written in the order of the Options table. With serializeNulls off, a null field written
     * as JSON null loses its key, and fromJson reads that key back as null.
     */
    override fun toJson(writer: JsonWriter, value: PreciosEspaciosFormItemStorable?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value.uniqueId)
        writer.name("formScheme")
        iFormItemSchemeAdapter.toJson(writer, value.formScheme)
        writer.name("dataSourceStorable")
        nullablePreciosEspaciosDataSourceStorableAdapter.toJson(writer, value.dataSourceStorable)
        writer.name("value")
        nullablePreciosEspaciosStorableAdapter.toJson(writer, value.value)
        writer.name("valueAssigned")
        booleanAdapter.toJson(writer, value.valueAssigned)
        writer.name("isVisibleEvaluated")
        nullableBooleanAdapter.toJson(writer, value.isVisibleEvaluated)
        writer.name("puertasEvaluated")
        nullableIntAdapter.toJson(writer, value.puertasEvaluated)
        writer.name("nivelesEvaluated")
        nullableIntAdapter.toJson(writer, value.nivelesEvaluated)
        writer.name("frentesEvaluated")
        nullableIntAdapter.toJson(writer, value.frentesEvaluated)
        writer.name("planogramaEvaluated")
        nullableBooleanAdapter.toJson(writer, value.planogramaEvaluated)
        writer.name("expressionResultErrors")
        mutableListOfStringAdapter.toJson(writer, value.expressionResultErrors)
        writer.name("configurationErrors")
        mutableListOfStringAdapter.toJson(writer, value.configurationErrors)
        writer.endObject()
    }
}

/**
 * Private at top level, so these are visible only in this file and don't clash with the like-named
 * constants elsewhere in the package.
 */
private const val UNIQUE_ID = "uniqueId"
private const val FORM_SCHEME = "formScheme"
private const val DATA_SOURCE_STORABLE = "dataSourceStorable"
private const val IS_VISIBLE_EVALUATED = "isVisibleEvaluated"
private const val VALUE = "value"
private const val VALUE_ASSIGNED = "valueAssigned"
private const val FRENTES_EVALUATED = "frentesEvaluated"
private const val PUERTAS_EVALUATED = "puertasEvaluated"
private const val PLANOGRAMA_EVALUATED = "planogramaEvaluated"
private const val NIVELES_EVALUATED = "nivelesEvaluated"
private const val EXPRESSION_RESULT_ERRORS = "expressionResultErrors"
private const val CONFIGURATION_ERRORS = "configurationErrors"
