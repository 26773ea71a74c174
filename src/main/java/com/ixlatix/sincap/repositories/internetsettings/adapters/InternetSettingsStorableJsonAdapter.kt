/*
 * Converts InternetSettingsStorable to and from a JSON object with one baseUrl string using Moshi.
 * Reading matches each name against the single known option, decodes baseUrl through a String
 * adapter and skips every other name. Writing emits an object holding only baseUrl.
 */
package com.ixlatix.sincap.repositories.internetsettings.adapters

import com.ixlatix.sincap.repositories.internetsettings.storables.InternetSettingsStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class InternetSettingsStorableJsonAdapter(moshi: Moshi) :
    JsonAdapter<InternetSettingsStorable>() {
    /**
     * selectName returns 0 for baseUrl and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("baseUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "baseUrl")

    public override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("InternetSettingsStorable").append(')')
    }

    public override fun fromJson(reader: JsonReader): InternetSettingsStorable {
        var baseUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for baseUrl fails here instead of being stored.
                0 -> baseUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("baseUrl", "baseUrl", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no baseUrl name, such as {}, fails here after the whole object has been
        // read.
        return InternetSettingsStorable(
            baseUrl = baseUrl ?: throw Util.missingProperty("baseUrl", "baseUrl", reader)
        )
    }

    /**
     * Null input throws; wrapping the adapter with nullSafe() writes JSON null instead.
     */
    public override fun toJson(writer: JsonWriter, value_: InternetSettingsStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("baseUrl")
        stringAdapter.toJson(writer, value_.baseUrl)
        writer.endObject()
    }

}
