/*
 * Holds a number as a BigDecimal, which keeps exact decimal digits, unlike a Double.
 */
package com.ixlatix.sincap.forms.models.values

import java.math.BigDecimal

data class NumberValue(
    val newValue: BigDecimal,
) : IFormValue
