/*
 * Builds BigDecimal values from text and numbers, rounding HALF_UP to PREFERRED_SCALE unless a
 * scale is passed. getBigDecimalFromAny sets the scale without any rounding.
 */
package com.ixlatix.sincap.utils

import java.math.BigDecimal
import java.math.RoundingMode

object BigDecimalUtils {

    /**
     * Ties round away from zero, so the text "1.005" becomes 1.01.
     */
    val preferredRoundingMode get() = RoundingMode.HALF_UP

    const val PREFERRED_SCALE = 2

    // Blank, "-" or a lone "." (after trimming trailing dots) count as zero
    fun create(value: String, decimals: Int? = null): BigDecimal {
        val trimmedValue = value.trim().trimEnd('.')
        // This zero keeps scale 0, not PREFERRED_SCALE. Other non-numeric text makes the
        // constructor throw NumberFormatException.
        if (trimmedValue.isEmpty() || trimmedValue == "-" || trimmedValue == ".") return BigDecimal(0)
        return BigDecimal(trimmedValue).setScale(decimals ?: PREFERRED_SCALE, preferredRoundingMode)
    }

    fun create(value: Double): BigDecimal {
        // BigDecimal(double) keeps the exact binary value, so 2.675 becomes 2.67, not 2.68.
        return BigDecimal(value).setScale(PREFERRED_SCALE, preferredRoundingMode)
    }

    fun create(value: Double, scale: Int): BigDecimal {
        return BigDecimal(value).setScale(scale, preferredRoundingMode)
    }

    fun create(value: Long): BigDecimal {
        return BigDecimal(value).setScale(PREFERRED_SCALE, preferredRoundingMode)
    }

    fun create(value: Int, decimals: Int? = null): BigDecimal {
        return BigDecimal(value).setScale(decimals ?: PREFERRED_SCALE, preferredRoundingMode)
    }

    fun getBigDecimalFromAny(value: Any, decimals: Int): BigDecimal {
        // setScale has no rounding mode here, so input with more fractional digits than decimals
        // throws ArithmeticException. Unmatched types give zero.
        return when (value) {
            is String -> if (value.isEmpty()) BigDecimal(0).setScale(decimals) else BigDecimal(value).setScale(decimals)
            is Double -> BigDecimal.valueOf(value).setScale(decimals)
            is Int -> BigDecimal(value).setScale(decimals)
            else -> BigDecimal(0).setScale(decimals)
        }
    }

}
