/*
 * Converts LocationRepositoryStorable to and from a JSON object with the keys groupsSate,
 * lastLocation and currentGroup. Each value is handed to a nested adapter that is obtained from
 * the Moshi instance at construction. fromJson walks the keys through the options table, keeps the
 * last value seen for each known key and skips unknown ones. It builds the object only after the
 * whole JSON object has been consumed. toJson writes the three keys in one fixed order. groupsSate
 * is required and non-null, while the other two may be absent or null.
 */
package com.ixlatix.sincap.repositories.location.storable.adapters

import com.ixlatix.sincap.repositories.location.storable.LocationGroupStateStorable
import com.ixlatix.sincap.repositories.location.storable.LocationGroupStorable
import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.ixlatix.sincap.repositories.location.storable.LocationRepositoryStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LocationRepositoryStorableJsonAdapter(moshi: Moshi) :
    JsonAdapter<LocationRepositoryStorable>() {

    /**
     * The index order here must match the branches in fromJson: 0 is groupsSate, 1 is lastLocation
     * and 2 is currentGroup. Reordering the strings without the branches would send values to the
     * wrong adapter.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("groupsSate", "lastLocation", "currentGroup")

    private val listOfLocationGroupStateStorableAdapter: JsonAdapter<List<LocationGroupStateStorable>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LocationGroupStateStorable::class.java
            ),
            setOf<Annotation>(),
            "groupsSate"
        )

    /**
     * nullSafe makes a JSON null read as null and lets a null field be written without reaching
     * the wrapped adapter.
     */
    private val nullableLocationItemStorableAdapter: JsonAdapter<LocationItemStorable?> =
        moshi.adapter<LocationItemStorable>(
            LocationItemStorable::class.java,
            setOf<Annotation>(),
            "lastLocation"
        ).nullSafe()

    private val nullableLocationGroupStorableAdapter: JsonAdapter<LocationGroupStorable?> =
        moshi.adapter<LocationGroupStorable>(
            LocationGroupStorable::class.java,
            setOf<Annotation>(),
            "currentGroup"
        ).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(LocationRepositoryStorable)"

    override fun fromJson(reader: JsonReader): LocationRepositoryStorable {
        reader.beginObject()

        var groupsSate: List<LocationGroupStateStorable>? = null
        var lastLocation: LocationItemStorable? = null
        var currentGroup: LocationGroupStorable? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for groupsSate throws here at once, while a missing key is only
                // caught after the loop by missingProperty.
                0 -> groupsSate = listOfLocationGroupStateStorableAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("groupsSate", "groupsSate", reader)
                1 -> lastLocation = nullableLocationItemStorableAdapter.fromJson(reader)
                2 -> currentGroup = nullableLocationGroupStorableAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return LocationRepositoryStorable(
            groupsSate = groupsSate ?: throw Util.missingProperty(
                "groupsSate", "groupsSate", reader
            ),
            lastLocation = lastLocation,
            currentGroup = currentGroup
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocationRepositoryStorable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("groupsSate")
            listOfLocationGroupStateStorableAdapter.toJson(writer, value_.groupsSate)
            name("lastLocation")
            nullableLocationItemStorableAdapter.toJson(writer, value_.lastLocation)
            name("currentGroup")
            nullableLocationGroupStorableAdapter.toJson(writer, value_.currentGroup)
            endObject()
        }
    }
}
