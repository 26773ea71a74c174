/*
 * Pairs a timestamp with an availability flag and converts it to the stored record or the transfer
 * DTO.
 */
package com.ixlatix.sincap.repositories.location.valueobjects

import com.ixlatix.sincap.repositories.location.dtos.ReliabilityItemDto
import com.ixlatix.sincap.repositories.location.storable.ReliabilityItemStorable
import java.time.ZoneOffset
import java.time.ZonedDateTime

data class ReliabilityItemValueObject(
    val date: ZonedDateTime,
    val isAvailable: Boolean
){
    /**
     * Keeps the date in its original zone; only toDto adds a UTC copy.
     */
    fun toStorable() = ReliabilityItemStorable(
        date = date,
        isAvailable = isAvailable
    )

    /**
     * fechaUtc is the same instant moved to UTC, so 10:00+02:00 becomes 08:00Z.
     */
    fun toDto() = ReliabilityItemDto(
        fechaLocal = date,
        fechaUtc = date.withZoneSameInstant(ZoneOffset.UTC),
        isAvailable = isAvailable
    )
}
