/*
 * Saved repository state: group states, plus an optional last fix and current group.
 */
package com.ixlatix.sincap.repositories.location.storable

data class LocationRepositoryStorable(
    val groupsSate: List<LocationGroupStateStorable>,
    val lastLocation: LocationItemStorable?,
    val currentGroup: LocationGroupStorable?
)
