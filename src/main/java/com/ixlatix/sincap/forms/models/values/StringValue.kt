package com.ixlatix.sincap.forms.models.values

/**
 * A data class to handle the input value of a string form input.
 * @param newValue New string value.
 */
data class StringValue(
    val newValue: String
): IFormValue
