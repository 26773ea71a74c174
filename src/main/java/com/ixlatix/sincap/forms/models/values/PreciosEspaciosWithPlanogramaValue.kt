/*
 * Has the same marca, producto and BigDecimal precio fields, but carries the espacios as a List of
 * Espacio instead of a count.
 */
package com.ixlatix.sincap.forms.models.values

import com.ixlatix.sincap.forms.models.preciosespacios.Espacio

import java.math.BigDecimal

data class PreciosEspaciosWithPlanogramaValue(
    val marcaId: Int,
    val productoId: Int,
    val precio: BigDecimal,
    val espacios: List<Espacio>,
) : PreciosEspaciosBaseValue()
