/*
 * Stored form of a location group's sync flag, copied field for field into the domain model by
 * toModel.
 */
package com.ixlatix.sincap.repositories.location.storable

import com.ixlatix.sincap.repositories.location.valueobjects.LocationGroupStateModel

data class LocationGroupStateStorable(
    val idGroup: String,
    val estaSincronizado: Boolean
) {
    fun toModel(): LocationGroupStateModel = LocationGroupStateModel(
        idGroup = idGroup,
        estaSincronizado = estaSincronizado
    )
}
