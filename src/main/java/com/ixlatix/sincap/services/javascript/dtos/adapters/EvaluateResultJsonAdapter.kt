/*
 * Converts EvaluateResult to and from JSON with Moshi, using only the errors and results keys.
 * Reading hands each known key to a nested adapter built in the constructor and skips any other
 * key. When results is missing, reading substitutes default Results and adds an error message.
 * Writing needs a non-null value and writes both keys in a fixed order. The optional data source
 * and location fields are neither read nor written.
 */
package com.ixlatix.sincap.services.javascript.dtos.adapters

import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EvaluateResultJsonAdapter(moshi: Moshi) : JsonAdapter<EvaluateResult>() {
    private val errorsConst = "errors"
    private val resultsConst = "results"
    /**
     * The option indexes follow the order of the names, so 0 is errors and 1 is results.
     * selectName returns -1 for any other name.
     */
    private val options = JsonReader.Options.of(
        errorsConst,
        resultsConst
    )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, String::class.java),
            emptySet(),
            errorsConst
        )

    private val nullableResultsAdapter: JsonAdapter<Results> =
        moshi.adapter(
            Results::class.java,
            emptySet(),
            resultsConst
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(EvaluateResult)"
    }

    override fun fromJson(reader: JsonReader): EvaluateResult {
        reader.beginObject()
        var resultsPre: Results? = null
        var errorsPre: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value are skipped, so the next loop pass starts at the
                    // following key.
                    reader.skipName()
                    reader.skipValue()
                }
               0 -> {
                    // If a key repeats, the last value read wins.
                    errorsPre = nullableListOfStringAdapter.fromJson(reader)
                }

                1 -> {
                    resultsPre = nullableResultsAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // For example, {"errors":["x"]} with no results key gives default Results and the errors
        // "x" followed by the message below.
        val results: Results = resultsPre ?: Results.getResultsDefaultValues()

        val errors: MutableList<String> = mutableListOf()
        errorsPre?.let {
            errors.addAll(it)
        }
        // The message is added after the parsed errors, so those keep their order at the front.
        resultsPre ?: run {
            errors.add("We got results null, this is major problem not being handled by App JS")
        }

        return EvaluateResult(
            errors = errors,
            results = results
        )
    }

    /**
     * The output is {"errors":[...],"results":{...}}. The optional fields are dropped, so writing
     * and then reading loses them.
     */
    override fun toJson(writer: JsonWriter, value_: EvaluateResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name(errorsConst)
        nullableListOfStringAdapter.toJson(writer, value_.errors)
        writer.name(resultsConst)
        nullableResultsAdapter.toJson(writer, value_.results)
        writer.endObject()
    }
}
