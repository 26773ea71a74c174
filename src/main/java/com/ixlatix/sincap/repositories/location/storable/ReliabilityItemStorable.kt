/*
 * Records whether something was available at a given moment and converts that record to a value
 * object.
 */
package com.ixlatix.sincap.repositories.location.storable

import com.ixlatix.sincap.repositories.location.valueobjects.ReliabilityItemValueObject
import java.time.ZonedDateTime

data class ReliabilityItemStorable(
    val date: ZonedDateTime,
    val isAvailable: Boolean
) {
    fun toValueObject() = ReliabilityItemValueObject(
        date = date,
        isAvailable = isAvailable
    )
}
