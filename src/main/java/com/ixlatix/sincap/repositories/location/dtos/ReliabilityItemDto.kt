/*
 * Holds one availability reading, stamped with both a local time and a UTC time.
 */
package com.ixlatix.sincap.repositories.location.dtos

import java.time.ZonedDateTime

data class ReliabilityItemDto(
    val fechaLocal: ZonedDateTime,
    val fechaUtc: ZonedDateTime,
    val isAvailable: Boolean
)
