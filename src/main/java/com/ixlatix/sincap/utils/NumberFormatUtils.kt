/*
 * Turns amounts into text with ICU NumberFormat in the default locale, building a new formatter on
 * each call. The Int currency overload first goes through BigDecimalUtils.create, which gives it
 * two decimals.
 */
package com.ixlatix.sincap.utils

import android.icu.text.NumberFormat
import java.math.BigDecimal

object NumberFormatUtils {

    fun formatCurrency(n: BigDecimal): String {
        val format = NumberFormat.getCurrencyInstance()
        return format.format(n)
    }

    fun formatCurrency(n: Int): String {
        return formatCurrency(BigDecimalUtils.create(n))
    }

    fun formatNumber(n: BigDecimal): String {
        val format = NumberFormat.getNumberInstance()
        return format.format(n)
    }

    fun formatNumber(n: Int): String {
        val format = NumberFormat.getNumberInstance()
        return format.format(n)
    }

}
