/*
 * Converts a LocationItemStorable to and from a JSON object with eleven keys, whose names are the
 * file-private constants at the end of the file. The constructor resolves the adapters once, and
 * adapters are shared wherever fields have the same type. fromJson walks the keys in any order and
 * builds the storable once the object closes. It rejects a missing id, date, speed, accuracy or
 * isRealLocation, and leaves altitude, altitudeAccuracy and heading null when they are absent.
 * toJson writes the same keys in the same order as the options list, so a written object reads
 * back through fromJson.
 */
package com.ixlatix.sincap.repositories.location.storable.adapters

import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

@Suppress("detekt.UnusedPrivateMember", "detekt.SpreadOperator")
class LocationItemStorableJsonAdapter(moshi: Moshi) : JsonAdapter<LocationItemStorable>() {
    /**
     * Each position here is the index that selectName returns, from ID at 0 to IS_REAL_LOCATION at
     * 10. Inserting or reordering a constant shifts the indices, so the numbered branches in
     * fromJson must move with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        ID,
        LATITUDE,
        LONGITUDE,
        IS_FOREGROUND,
        DATE,
        SPEED,
        ACCURACY,
        ALTITUDE,
        ALTITUDE_ACCURACY,
        HEADING,
        IS_REAL_LOCATION
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), ID)
    /**
     * One double adapter serves both latitude and longitude, and the float adapter below serves
     * both speed and accuracy.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaPrimitiveType!!, emptySet(), LATITUDE)
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), IS_FOREGROUND)
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), DATE)
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.javaPrimitiveType!!, emptySet(), SPEED)
    /**
     * Boxed Java types give Moshi's built-in adapters that accept JSON null. This double adapter
     * is for altitude, and the float one below is shared by altitudeAccuracy and heading.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), ALTITUDE)
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType, emptySet(), ALTITUDE_ACCURACY)

    override fun toString(): String = "GeneratedJsonAdapter(LocationItemStorable)"

    override fun fromJson(reader: JsonReader): LocationItemStorable {
        reader.beginObject()
        var id: String? = null
        // latitude, longitude and isForeground start at 0.0 and false rather than null, so no
        // missing-property check exists for them. An object without a latitude key produces
        // latitude 0.0.
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var isForeground: Boolean = false
        var date: ZonedDateTime? = null
        // speed and accuracy are held as nullable even though they are required, so that after the
        // loop null can signal a key that never appeared.
        var speed: Float? = null
        var accuracy: Float? = null
        var altitude: Double? = null
        var altitudeAccuracy: Float? = null
        var heading: Float? = null
        var isRealLocation: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    latitude =
                        this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                }

                2 -> {
                    longitude =
                        this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                }

                3 -> {
                    isForeground =
                        this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isForeground", "isForeground", reader)
                }

                4 -> {
                    date =
                        this.zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                }

                5 -> {
                    speed = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed", "speed", reader)
                }

                6 -> {
                    accuracy =
                        this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy", "accuracy", reader)
                }

                7 -> {
                    altitude = this.nullableDoubleAdapter.fromJson(reader)
                }

                8 -> {
                    altitudeAccuracy = this.nullableFloatAdapter.fromJson(reader)
                }

                9 -> {
                    heading = this.nullableFloatAdapter.fromJson(reader)
                }
                10 -> {
                    // isRealLocation uses the boolean adapter without the inline null check that
                    // the other required fields get. Its presence is still enforced when the
                    // storable is built.
                    isRealLocation = this.booleanAdapter.fromJson(reader)
                }
                -1 -> {
                    // An unknown key is consumed along with its value and ignored, so newer or
                    // extra fields in stored JSON do not stop reading.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in argument order. For example, an object lacking both date
        // and speed reports only date, because that check throws first.
        return LocationItemStorable(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            latitude = latitude,
            longitude = longitude,
            isForeground = isForeground,
            date = date ?: throw Util.missingProperty("date", "date", reader),
            speed = speed ?: throw Util.missingProperty("speed", "speed", reader),
            accuracy = accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader),
            altitude = altitude,
            altitudeAccuracy = altitudeAccuracy,
            heading = heading,
            isRealLocation = isRealLocation ?: throw Util.missingProperty("isRealLocation", "isRealLocation", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LocationItemStorable?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The key names come from the same constants that build the options, and all eleven keys
        // are always written. How a null altitude, altitudeAccuracy or heading is written depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name(ID)
        this.stringAdapter.toJson(writer, value.id)
        writer.name(LATITUDE)
        this.doubleAdapter.toJson(writer, value.latitude)
        writer.name(LONGITUDE)
        this.doubleAdapter.toJson(writer, value.longitude)
        writer.name(IS_FOREGROUND)
        this.booleanAdapter.toJson(writer, value.isForeground)
        writer.name(DATE)
        this.zonedDateTimeAdapter.toJson(writer, value.date)
        writer.name(SPEED)
        this.floatAdapter.toJson(writer, value.speed)
        writer.name(ACCURACY)
        this.floatAdapter.toJson(writer, value.accuracy)
        writer.name(ALTITUDE)
        this.nullableDoubleAdapter.toJson(writer, value.altitude)
        writer.name(ALTITUDE_ACCURACY)
        this.nullableFloatAdapter.toJson(writer, value.altitudeAccuracy)
        writer.name(HEADING)
        this.nullableFloatAdapter.toJson(writer, value.heading)
        writer.name(IS_REAL_LOCATION)
        this.booleanAdapter.toJson(writer, value.isRealLocation)
        writer.endObject()
    }
}

/**
 * These top-level private constants are visible only in this file and are shared by both reading
 * and writing, so the two directions cannot use different key names. Renaming one changes the JSON
 * key: existing stored JSON that uses the old name would then be skipped as unknown, and the field
 * would be reported missing or left at its default.
 */
private const val ID = "id"

private const val LATITUDE = "latitude"

private const val LONGITUDE = "longitude"

private const val IS_FOREGROUND = "isForeground"

private const val DATE = "date"

private const val SPEED = "speed"

private const val ACCURACY = "accuracy"

private const val ALTITUDE = "altitude"

private const val ALTITUDE_ACCURACY = "altitudeAccuracy"

private const val HEADING = "heading"

private const val IS_REAL_LOCATION = "isRealLocation"
