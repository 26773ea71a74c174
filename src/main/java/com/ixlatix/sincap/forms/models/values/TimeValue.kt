package com.ixlatix.sincap.forms.models.values

import java.time.LocalTime

/**
 * A data class to handle the input value of a time form input.
 * @param newValue New time value.
 */
data class TimeValue(
    val newValue: LocalTime
): IFormValue
