/*
 * Converts GpsUbicacionDto to and from a JSON object of seven position fields. latitude,
 * longitude, accuracy and speed are required and non-null. altitude, altitudeAccuracy and heading
 * may be absent or null and then stay null in the DTO. Four delegate adapters are fetched from
 * Moshi once, primitive ones for the required fields and boxed ones for the optional fields, each
 * shared by every field of its type. fromJson collects values by key in any order and checks
 * required fields after the closing brace, and toJson writes all seven keys in a fixed order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps.converters

import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

private const val LATITUDE = "latitude"
private const val LONGITUDE = "longitude"
private const val ALTITUDE = "altitude"
private const val ACCURACY = "accuracy"
private const val ALTITUDE_ACCURACY = "altitudeAccuracy"
private const val HEADING = "heading"
private const val SPEED = "speed"

class GpsUbicacionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<GpsUbicacionDto>() {
    /**
     * The order fixes the selectName results 0 to 6, which the when branches in fromJson match one
     * by one. A new key must be appended here and given its own branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        LATITUDE,
        LONGITUDE,
        ALTITUDE,
        ACCURACY,
        ALTITUDE_ACCURACY,
        HEADING,
        SPEED
    )

    /**
     * Uses the primitive double type and is shared by latitude and longitude; the field name
     * argument only labels lookup errors.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!,
        emptySet(),
        LATITUDE
    )
    /**
     * Boxed Double, so a JSON null decodes to null instead of failing; used only for altitude.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        ALTITUDE
    )
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.javaPrimitiveType!!,
        emptySet(),
        ACCURACY
    )
    /**
     * Boxed Float, shared by altitudeAccuracy and heading.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(
        Float::class.javaObjectType,
        emptySet(),
        ALTITUDE_ACCURACY
    )

    override fun toString(): String = "GeneratedJsonAdapter(GpsUbicacionDto)"

    override fun fromJson(reader: JsonReader): GpsUbicacionDto {
        var latitude: Double? = null
        var longitude: Double? = null
        var altitude: Double? = null
        var accuracy: Float? = null
        var altitudeAccuracy: Float? = null
        var heading: Float? = null
        var speed: Float? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    LATITUDE,
                    LATITUDE,
                    reader
                )
                1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    LONGITUDE,
                    LONGITUDE,
                    reader
                )
                // There is no null check, so a missing altitude and an explicit null both leave it
                // null.
                2 -> altitude = nullableDoubleAdapter.fromJson(reader)
                3 -> accuracy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    ACCURACY,
                    ACCURACY,
                    reader
                )
                4 -> altitudeAccuracy = nullableFloatAdapter.fromJson(reader)
                5 -> heading = nullableFloatAdapter.fromJson(reader)
                6 -> speed = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    SPEED,
                    SPEED,
                    reader
                )
                -1 -> {
                    // Example:
                    // {"latitude":1.5,"longitude":2.0,"accuracy":3,"speed":0,"extra":true} reaches
                    // this branch once, for extra, which is skipped. The result has altitude,
                    // altitudeAccuracy and heading all null.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GpsUbicacionDto(
            latitude = latitude ?: throw Util.missingProperty(LATITUDE, LATITUDE, reader),
            longitude = longitude ?: throw Util.missingProperty(LONGITUDE, LONGITUDE, reader),
            altitude = altitude,
            accuracy = accuracy ?: throw Util.missingProperty(ACCURACY, ACCURACY, reader),
            altitudeAccuracy = altitudeAccuracy,
            heading = heading,
            speed = speed ?: throw Util.missingProperty(SPEED, SPEED, reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: GpsUbicacionDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name(LATITUDE)
        doubleAdapter.toJson(writer, value.latitude)
        writer.name(LONGITUDE)
        doubleAdapter.toJson(writer, value.longitude)
        writer.name(ALTITUDE)
        // When altitude is null, the writer's serializeNulls setting decides whether the key is
        // written as null or dropped.
        nullableDoubleAdapter.toJson(writer, value.altitude)
        writer.name(ACCURACY)
        floatAdapter.toJson(writer, value.accuracy)
        writer.name(ALTITUDE_ACCURACY)
        nullableFloatAdapter.toJson(writer, value.altitudeAccuracy)
        writer.name(HEADING)
        nullableFloatAdapter.toJson(writer, value.heading)
        writer.name(SPEED)
        floatAdapter.toJson(writer, value.speed)

        writer.endObject()
    }
}
