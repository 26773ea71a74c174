/*
 * Converts a JSON object holding a single selectItems array to and from SelectDataSourceResponse
 * with Moshi. Reading matches each name in the object against the option table and hands the array
 * to a list adapter. Writing emits only that one field.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.select.converters

import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter that reads and writes [SelectDataSourceResponse].
 */
class SelectDataSourceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SelectDataSourceResponse>() {
    /**
     * selectName returns index 0 for the selectItems key and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "selectItems"
    )
    private val listOfSelectItemAdapter = moshi.adapter<List<SelectItem>>(
        Types.newParameterizedType(List::class.java, SelectItem::class.java),
        emptySet(),
        "selectItems"
    )

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SelectResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SelectDataSourceResponse {
        reader.beginObject()

        // Null means the key has not been read yet.
        var selectItems: List<SelectItem>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for selectItems throws instead of being stored.
                0 -> selectItems = listOfSelectItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "selectItems", "selectItems", reader
                )
            }
        }
        reader.endObject()

        // Reaching the end of the object without having seen the key throws a missing-property
        // error.
        return SelectDataSourceResponse(
            selectItems = selectItems ?: throw Util.missingProperty("selectItems", "selectItems", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SelectDataSourceResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selectItems")
        listOfSelectItemAdapter.toJson(writer, value_.selectItems)
        writer.endObject()
    }
}
