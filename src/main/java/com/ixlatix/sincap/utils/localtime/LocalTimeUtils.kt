/*
 * Formats LocalTime values and supplies the current time, asking an optional ILocalTimeProvider
 * before the system clock. formatTimeForSync pairs the given time with today's date from
 * LocalDateUtils.now, so both providers shape its result.
 */
package com.ixlatix.sincap.utils.localtime

import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import java.time.LocalTime
import java.time.format.DateTimeFormatter

object LocalTimeUtils {

    private var localTimeProvider: ILocalTimeProvider? = null

    fun formatTime(time: LocalTime): String {
        // hh is a 12-hour clock with a marker, so 13:05 gives 01:05 PM. The marker text depends on
        // the default locale.
        val formatter = DateTimeFormatter.ofPattern("hh:mm a")
        return time.format(formatter)
    }

    fun formatTimeForSync(time: LocalTime): String {
        val formatterTime = DateTimeFormatter.ofPattern("HH:mm:ss")
        val formatterDate = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val currentDate = LocalDateUtils.now()
        // Seconds and nanos are dropped, so 09:30:45 is sent as T09:30:00.
        val currentTime = time.withSecond(0).withNano(0)
        return "${currentDate.format(formatterDate)}T${currentTime.format(formatterTime)}"
    }

    fun getCurrentTimeWithZeroSeconds(): LocalTime {
        return now().withSecond(0).withNano(0)
    }

    /**
     * Sets the time provider that now and getCurrentTimeWithZeroSeconds read.
     */
    fun setLocalDateProvider(provider: ILocalTimeProvider) {
        localTimeProvider = provider
    }

    fun now(): LocalTime {
        return localTimeProvider?.now() ?: LocalTime.now()
    }

}
