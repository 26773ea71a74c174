package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.models.values.BarcodeResult

/**
 * Represents the result of barcode scanning.
 *
 * @property rawValue The raw value of the barcode.
 * @property format The format of the barcode.
 * @property type The type of the barcode.
 */
data class BarcodeResultStorable(
    val rawValue: String,
    val format: String,
    val type: String
) {
    /**
     * Converts the storable barcode result to a model.
     *
     * @return The converted barcode result model.
     */
    fun toModel(): BarcodeResult {
        // Copies each stored string one to one, with no parsing or validation of format or type.
        return BarcodeResult(
            rawValue = rawValue,
            format = format,
            type = type
        )
    }
}
