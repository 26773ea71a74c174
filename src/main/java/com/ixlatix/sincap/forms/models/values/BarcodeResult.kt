/*
 * Carries a barcode's raw value, format and type; toStorable passes them in that order to
 * BarcodeResultStorable.
 */
package com.ixlatix.sincap.forms.models.values

import com.ixlatix.sincap.forms.storables.BarcodeResultStorable

data class BarcodeResult(
    val rawValue: String,
    val format: String,
    val type: String,
) {
    fun toStorable() = BarcodeResultStorable(rawValue, format, type)
}
