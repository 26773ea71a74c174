/*
 * Source of the current time that LocalTimeUtils.now uses once it is set.
 */
package com.ixlatix.sincap.utils.localtime

import java.time.LocalTime

interface ILocalTimeProvider {
    fun now(): LocalTime
}
