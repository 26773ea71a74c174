/*
 * Supplies the current date-time; ZonedDateTimeUtils uses an installed provider instead of the
 * system clock.
 */
package com.ixlatix.sincap.utils.zoneddatetimeprovider

import java.time.ZonedDateTime

interface IZonedDateTimeProvider {
    fun now(): ZonedDateTime
}
