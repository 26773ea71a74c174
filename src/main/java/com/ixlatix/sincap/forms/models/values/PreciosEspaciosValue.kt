/*
 * Gives a marca and producto pair a BigDecimal precio and an Int count of espacios.
 */
package com.ixlatix.sincap.forms.models.values

import java.math.BigDecimal

data class PreciosEspaciosValue(
    val marcaId: Int,
    val productoId: Int,
    val precio: BigDecimal,
    val espaciosCount: Int,
) : PreciosEspaciosBaseValue()
