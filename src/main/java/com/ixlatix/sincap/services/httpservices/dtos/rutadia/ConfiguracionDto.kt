/*
 * Carries three configuration settings, two integers and a boolean, with no logic.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia

data class ConfiguracionDto(
        val maxPhotoQuality: Int,
        val gpsEncendido: Boolean,
        val elapsoTickGeoposicion: Int
)
