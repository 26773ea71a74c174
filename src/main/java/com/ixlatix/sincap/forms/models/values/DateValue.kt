/*
 * Carries a date with no time or zone, as a LocalDate IFormValue.
 */
package com.ixlatix.sincap.forms.models.values

import java.time.LocalDate

data class DateValue(
    val newValue: LocalDate,
) : IFormValue
