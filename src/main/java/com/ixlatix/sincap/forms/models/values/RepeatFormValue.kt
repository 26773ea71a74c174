package com.ixlatix.sincap.forms.models.values

/**
 * Returned value when an action is performed on a repeat form.
 * @param action What RepeatFormAction is gonna be performed.
 */
data class RepeatFormValue(
    val action: RepeatFormAction
) : IFormValue
