package com.ixlatix.sincap.utils.localdate

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object LocalDateUtils {

    /**
     * While this is null, now() reads the system clock. Once set, it is never cleared.
     */
    private var localDateProvider: ILocalDateProvider? = null

    fun LocalDate.formatDate(): String {
        val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        return this.format(formatter)
    }

    fun LocalDate.formatDateForSync(): String {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // The time part is always midnight, whatever the caller holds.
        return "${this.format(formatter)}T00:00:00"
    }

    fun LocalDate.formatDateForWebService(): String {
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        return this.format(formatter)
    }

    /**
     * Throws DateTimeParseException unless the text matches yyyyMMdd exactly.
     */
    fun String.toLocalDateFromString(): LocalDate {
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        return LocalDate.parse(this, formatter)
    }

    fun setLocalDateProvider(provider: ILocalDateProvider) {
        localDateProvider = provider
    }

    fun now(): LocalDate {
        return localDateProvider?.now() ?: LocalDate.now()
    }

}
