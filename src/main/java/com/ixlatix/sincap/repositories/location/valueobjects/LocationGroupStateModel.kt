/*
 * Pairs a group id with its sync flag and converts it to the stored form, field for field.
 */
package com.ixlatix.sincap.repositories.location.valueobjects

import com.ixlatix.sincap.repositories.location.storable.LocationGroupStateStorable

data class LocationGroupStateModel(
    val idGroup: String,
    var estaSincronizado: Boolean
) {
    fun toStorable(): LocationGroupStateStorable {
        return LocationGroupStateStorable(idGroup, estaSincronizado)
    }
}
