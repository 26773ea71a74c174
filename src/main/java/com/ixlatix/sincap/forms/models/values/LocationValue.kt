/*
 * Wraps a LocationItemValueObject so a location can be passed as an IFormValue.
 */
package com.ixlatix.sincap.forms.models.values

import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject

data class LocationValue(
    val locationValue: LocationItemValueObject,
) : IFormValue
