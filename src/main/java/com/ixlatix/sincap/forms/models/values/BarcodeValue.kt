/*
 * Wraps one BarcodeResult so a barcode can travel as an IFormValue.
 */
package com.ixlatix.sincap.forms.models.values

data class BarcodeValue(
    val barcodeValue: BarcodeResult,
) : IFormValue
