/*
 * Stored form of a location group together with its location and reliability entries. toModel
 * builds the domain model from the scalar fields, then adds each converted entry in list order.
 */
package com.ixlatix.sincap.repositories.location.storable

import com.ixlatix.sincap.repositories.location.valueobjects.LocationGroupModel
import java.time.ZonedDateTime

data class LocationGroupStorable(
    val idGroup: String,
    val fechaCreacion: ZonedDateTime,
    val locations: List<LocationItemStorable>,
    val reliability: List<ReliabilityItemStorable>,
    val fechaSincronizacion: ZonedDateTime?,
    val estaSincronizado: Boolean,
    val idRecepcion: String?
) {
    fun toModel(): LocationGroupModel {
        // The entry lists are not constructor arguments; they are added one by one below.
        val model = LocationGroupModel(
            idGroup = idGroup,
            fechaCreacion = fechaCreacion,
            _fechaSincronizacion = fechaSincronizacion,
            _estaSincronizado = estaSincronizado,
            _idRecepcion = idRecepcion
        )
        locations.forEach { model.addLocation(it.toValueObject()) }
        reliability.forEach { model.addReliability(it.toValueObject()) }
        return model
    }
}
