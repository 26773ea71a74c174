/*
 * Reads and writes a StateItem as a JSON object with five keys, delegating each value to Moshi
 * adapters for Int, String and Boolean that are fetched once in the constructor. fromJson gathers
 * the fields in any order into nullable locals and builds the StateItem only after the object
 * closes. An explicit null fails at once, a missing key fails at the end, and both raise
 * exceptions built by Moshi's Util helpers. toJson writes all five keys in a fixed order and
 * refuses a null value.
 */
package com.ixlatix.sincap.services.state.adapters

import com.ixlatix.sincap.services.state.StateItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adaptador JSON de Moshi para [StateItem].
 */
class StateItemJsonAdapter(moshi: Moshi) : JsonAdapter<StateItem>() {
    /**
     * selectName returns the index of a name in this list, so the order here must match the when
     * branches 0 to 4. A name not in the list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "state",
        "route",
        "addToBackstack",
        "allowBackButtonPress",
        "screenName"
    )

    /**
     * Each adapter is shared by every field of its type; for example, stringAdapter serves both
     * route and screenName.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "state")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "route")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "addToBackstack")

    /**
     * The builder capacity 31 equals the length of the literal.
     */
    override fun toString(): String = StringBuilder(31).append("GeneratedJsonAdapter(StateItem)").toString()

    override fun fromJson(reader: JsonReader): StateItem {
        reader.beginObject()
        // Each local stays null until its key is read. If a key appears twice, the later value
        // wins.
        var state: Int? = null
        var route: String? = null
        var addToBackstack: Boolean? = null
        var allowBackButtonPress: Boolean? = null
        var screenName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws immediately instead of being stored.
                0 -> state = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)
                1 -> route = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("route", "route", reader)
                2 -> addToBackstack = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("addToBackstack", "addToBackstack", reader)
                3 -> allowBackButtonPress = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("allowBackButtonPress", "allowBackButtonPress", reader)
                4 -> screenName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("screenName", "screenName", reader)
                -1 -> {
                    // Nombre desconocido: se ignoran la clave y su valor
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object is closed before construction, which leaves the reader positioned after it.
        reader.endObject()
        // Arguments are checked in order, so {"state":1,"route":"x"} fails first on
        // addToBackstack.
        return StateItem(
            state ?: throw Util.missingProperty("state", "state", reader),
            route ?: throw Util.missingProperty("route", "route", reader),
            addToBackstack ?: throw Util.missingProperty("addToBackstack", "addToBackstack", reader),
            allowBackButtonPress
                ?: throw Util.missingProperty("allowBackButtonPress", "allowBackButtonPress", reader),
            screenName ?: throw Util.missingProperty("screenName", "screenName", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StateItem?) {
        // A null value is never written as JSON null; the adapter throws instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys use the same names as options, so the output reads back through fromJson.
        writer.name("state")
        intAdapter.toJson(writer, value.state)
        writer.name("route")
        stringAdapter.toJson(writer, value.route)
        writer.name("addToBackstack")
        booleanAdapter.toJson(writer, value.addToBackstack)
        writer.name("allowBackButtonPress")
        booleanAdapter.toJson(writer, value.allowBackButtonPress)
        writer.name("screenName")
        stringAdapter.toJson(writer, value.screenName)
        writer.endObject()
    }
}
