/*
 * Converts LocalDate values to and from fixed text patterns and supplies the current date. now
 * asks an optional ILocalDateProvider and falls back to the system clock while none is set.
 * LocalTimeUtils.formatTimeForSync also takes its date from here.
 */
package com.ixlatix.sincap.utils.localdate

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object LocalDateUtils {

    /**
     * Null until setLocalDateProvider is called, and no method clears it.
     */
    private var localDateProvider: ILocalDateProvider? = null

    fun formatDate(date: LocalDate): String {
        val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        return date.format(formatter)
    }

    fun formatDateForSync(date: LocalDate): String {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // Always appends a midnight time part, so the result reads as a date-time.
        return "${date.format(formatter)}T00:00:00"
    }

    fun formatDateForWebService(date: LocalDate): String {
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        return date.format(formatter)
    }

    fun toLocalDateFromString(text: String): LocalDate {
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        // Reads the same form that formatDateForWebService writes. Any other text throws
        // DateTimeParseException.
        return LocalDate.parse(text, formatter)
    }

    fun setLocalDateProvider(provider: ILocalDateProvider) {
        localDateProvider = provider
    }

    fun now(): LocalDate {
        return localDateProvider?.now() ?: LocalDate.now()
    }

}
