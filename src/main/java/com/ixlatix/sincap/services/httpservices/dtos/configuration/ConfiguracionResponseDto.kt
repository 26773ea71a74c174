/*
 * Maps three configuration fields from JSON. generateAdapter = false tells Moshi codegen not to
 * generate an adapter for this class.
 */
package com.ixlatix.sincap.services.httpservices.dtos.configuration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ConfiguracionResponseDto(

    @Json(name = "elapsoSincronizacion")
    val elapsoSincronizacion: Int,

    @Json(name = "gpsEncendido")
    val gpsEncendido: Boolean,

    @Json(name = "nombreUsuario")
    val nombreUsuario: String,


)
