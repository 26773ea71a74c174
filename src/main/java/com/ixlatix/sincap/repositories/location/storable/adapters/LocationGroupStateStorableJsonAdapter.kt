/*
 * Converts a LocationGroupStateStorable to and from a JSON object with two keys, idGroup and
 * estaSincronizado, using Moshi. The constructor resolves a String adapter and a primitive boolean
 * adapter from the given Moshi instance. fromJson and toJson handle the object brackets and key
 * names themselves and pass each field's value to those adapters. Reading accepts the keys in any
 * order and fails on a missing or null field, while writing emits both keys in a fixed order.
 */
package com.ixlatix.sincap.repositories.location.storable.adapters

import com.ixlatix.sincap.repositories.location.storable.LocationGroupStateStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LocationGroupStateStorableJsonAdapter(moshi: Moshi) : JsonAdapter<LocationGroupStateStorable>() {
    /**
     * The order of the names sets the indices that selectName returns: idGroup is 0 and
     * estaSincronizado is 1. If the names are reordered, the branches in fromJson must change to
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("idGroup", "estaSincronizado")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "idGroup")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "estaSincronizado")

    override fun toString(): String = "GeneratedJsonAdapter(LocationGroupStateStorable)"

    override fun fromJson(reader: JsonReader): LocationGroupStateStorable {
        reader.beginObject()
        var idGroup: String? = null
        var estaSincronizado: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> idGroup = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idGroup", "idGroup", reader)
                1 -> estaSincronizado = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("estaSincronizado", "estaSincronizado", reader)
                -1 -> {
                    // For an unknown key, selectName returns -1 without consuming the name, so
                    // both the name and its value are skipped here. For example,
                    // {"idGroup":"g1","x":5,"estaSincronizado":true} yields 0, -1 and 1, and x is
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required fields are checked only after the whole object is read, so a key that never
        // appeared raises Moshi's missing-property error, while a JSON null was already rejected
        // inside the loop.
        return LocationGroupStateStorable(
            idGroup = idGroup ?: throw Util.missingProperty("idGroup", "idGroup", reader),
            estaSincronizado = estaSincronizado ?: throw Util.missingProperty("estaSincronizado", "estaSincronizado", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LocationGroupStateStorable?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idGroup")
        this.stringAdapter.toJson(writer, value.idGroup)
        writer.name("estaSincronizado")
        this.booleanAdapter.toJson(writer, value.estaSincronizado)
        writer.endObject()
    }
}
