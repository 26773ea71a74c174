/*
 * Wraps a Boolean answer so it can be passed as an IFormValue.
 */
package com.ixlatix.sincap.forms.models.values

data class BooleanValue(
    val newValue: Boolean,
) : IFormValue
