/*
 * Holds one group of collected locations and reliability samples in memory together with its sync
 * status, and converts it to a sync request and to its stored form. A group starts unsynced
 * through createNewGroup and receives items through addLocation and addReliability.
 * setSincronizado then marks it synced with a reception id. The two item lists are declared in the
 * class body, so the data class's equals, hashCode, toString and copy use only the constructor
 * values, and a copy starts with empty lists.
 */
package com.ixlatix.sincap.repositories.location.valueobjects

import com.ixlatix.sincap.repositories.location.storable.LocationGroupStorable
import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsLogDto
import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogRequest
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatToUTCIsoDate

import java.time.ZonedDateTime
import java.util.UUID

data class LocationGroupModel(
    val idGroup: String,
    val fechaCreacion: ZonedDateTime,
    private var _fechaSincronizacion: ZonedDateTime?,
    private var _estaSincronizado: Boolean,
    private var _idRecepcion: String?
) {
    private val _locations: MutableList<LocationItemValueObject> = mutableListOf()
    /**
     * Returns the backing mutable list itself, so callers see later additions and can change it
     * directly.
     */
    val locations get() = _locations

    private val _reliability: MutableList<ReliabilityItemValueObject> = mutableListOf()

    companion object {
        // Gives the group a new id from a random UUID and sets the creation time to now. The group
        // starts unsynced, with no sync date and no reception id.
        fun createNewGroup() = LocationGroupModel(
            UUID.randomUUID().toString(),
            ZonedDateTimeUtils.nowNetCompatible(),
            null,
            false,
            null
        )
    }

    val estaSincronizado get() = _estaSincronizado
    val idRecepcion get() = _idRecepcion
    val fechaSincronizacion get() = _fechaSincronizacion

    fun addLocation(newLocation: LocationItemValueObject) {
        _locations.add(newLocation)
    }

    /**
     * Calling this again overwrites the earlier reception id and sync date.
     */
    fun setSincronizado(idRecepcion: String) {
        _idRecepcion = idRecepcion
        _estaSincronizado = true
        _fechaSincronizacion = ZonedDateTimeUtils.nowNetCompatible()
    }

    /**
     * Builds a fresh snapshot on each read, so setting estaSincronizado on the result does not
     * change this group.
     */
    val state get() = LocationGroupStateModel(idGroup, _estaSincronizado)

    fun addReliability(reliabilityItem: ReliabilityItemValueObject) {
        _reliability.add(reliabilityItem)
    }

    /**
     * Produces one log per location, in list order. Reliability items are not sent. fecha keeps
     * the original zone, and fechaUtc carries the UTC ISO text.
     */
    fun toSincronizarGpsLogRequest(): SincronizarGpsLogRequest {
        val result = SincronizarGpsLogRequest(
            id = idGroup,
            coordenadas = locations.map {
                GpsLogDto(
                    fecha = it.date,
                    fechaUtc = it.date.formatToUTCIsoDate(),
                    ubicacion = GpsUbicacionDto(
                        latitude = it.latitude,
                        longitude = it.longitude,
                        altitude = it.altitude,
                        accuracy = it.accuracy,
                        altitudeAccuracy = it.altitudeAccuracy,
                        heading = it.heading,
                        speed = it.speed
                    )
                )
            }
        )
        return result;
    }

    /**
     * Unlike the sync request, this includes the reliability items. map builds new lists, so items
     * added to the model later do not reach the returned storable.
     */
    fun toStorable(): LocationGroupStorable = LocationGroupStorable(
        idGroup = this.idGroup,
        locations = this._locations.map { it.toStorable() },
        reliability = this._reliability.map { it.toStorable() },
        fechaSincronizacion = this._fechaSincronizacion,
        estaSincronizado = this._estaSincronizado,
        idRecepcion = this._idRecepcion,
        fechaCreacion = this.fechaCreacion
    )
}
