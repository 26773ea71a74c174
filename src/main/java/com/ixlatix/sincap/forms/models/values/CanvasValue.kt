/*
 * Carries a canvas field's value as a single String, typed as IFormValue.
 */
package com.ixlatix.sincap.forms.models.values

data class CanvasValue(
    val newValue: String,
) : IFormValue
