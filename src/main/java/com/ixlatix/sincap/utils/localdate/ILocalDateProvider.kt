/*
 * Source of the current date that LocalDateUtils.now uses once it is set.
 */
package com.ixlatix.sincap.utils.localdate

import java.time.LocalDate

interface ILocalDateProvider {
    fun now(): LocalDate
}
