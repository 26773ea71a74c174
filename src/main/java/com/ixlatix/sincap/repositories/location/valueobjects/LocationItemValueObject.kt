/*
 * Holds one captured position fix and turns it into either the stored record or the GPS upload
 * DTO. create builds it from an android Location with a fresh random UUID and the current time
 * from ZonedDateTimeUtils.nowNetCompatible, not the Location's own fix time. toStorable carries
 * every field across, while toGpsUbicacionDto drops the id, the date and both flags. toString
 * gives a short readable summary for display.
 */
package com.ixlatix.sincap.repositories.location.valueobjects

import android.location.Location
import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatDateTime
import java.time.ZonedDateTime
import java.util.UUID

/**
 * Latitude and longitude default to 0.0, and both flags default to true.
 */
data class LocationItemValueObject(
    val id: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val isForeground: Boolean = true,
    val date: ZonedDateTime,
    val speed:Float,
    val accuracy:Float,
    val altitude:Double?,
    val altitudeAccuracy:Float?,
    val heading:Float?,
    val isRealLocation: Boolean = true

    ) {
    companion object {

        /**
         * altitudeAccuracy is passed as null and heading takes the Location's bearing;
         * isRealLocation keeps its default of true.
         */
        fun create(
            location: Location,
        ) = LocationItemValueObject(
            id = UUID.randomUUID().toString(),
            latitude = location.latitude,
            longitude = location.longitude,
            date = ZonedDateTimeUtils.nowNetCompatible(),
            isForeground = true,
            speed = location.speed,
            accuracy = location.accuracy,
            altitude = location.altitude,
            altitudeAccuracy = null,
            heading = location.bearing,
        )
    }

    /**
     * Copies all eleven fields one to one, so the stored record keeps the same id and the zoned
     * date unchanged.
     */
    fun toStorable() = LocationItemStorable(
        id = id,
        latitude = latitude,
        longitude = longitude,
        isForeground = isForeground,
        date = date,
        speed = speed,
        accuracy = accuracy,
        altitude = altitude,
        altitudeAccuracy = altitudeAccuracy,
        heading = heading,
        isRealLocation = isRealLocation
    )

    override fun toString(): String {
        val locationString = "$latitude, $longitude"

        val situationString = if (isForeground) "in app" else "in BG"

        // With latitude 19.4, longitude -99.1 and isForeground false, this gives "19.4, -99.1 in
        // BG on " followed by the formatDateTime output and a period.
        return "$locationString $situationString on ${date.formatDateTime()}."
    }

    /**
     * id, date and both flags are not sent.
     */
    fun toGpsUbicacionDto() = GpsUbicacionDto(
        latitude = latitude,
        longitude = longitude,
        altitude = altitude,
        accuracy = accuracy,
        altitudeAccuracy = altitudeAccuracy,
        heading = heading,
        speed = speed,
    )
}
