/*
 * Stores one location fix and maps it field for field onto a value object for the rest of the
 * location code.
 */
package com.ixlatix.sincap.repositories.location.storable

import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import java.time.ZonedDateTime

/**
 * Without explicit coordinates a fix sits at 0.0, 0.0 and counts as foreground; altitude, its
 * accuracy and heading may be null.
 */
data class LocationItemStorable(
    val id: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val isForeground: Boolean = true,
    val date: ZonedDateTime,
    val speed: Float,
    val accuracy: Float,
    val altitude: Double?,
    val altitudeAccuracy: Float?,
    val heading: Float?,
    val isRealLocation: Boolean
) {

    fun toValueObject() = LocationItemValueObject(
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
}
