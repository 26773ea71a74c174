/*
 * Position reading where altitude, its accuracy and heading may be null.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps

data class GpsUbicacionDto(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,
    val accuracy: Float,
    val altitudeAccuracy: Float?,
    val heading: Float?,
    val speed: Float
)
