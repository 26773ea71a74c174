/*
 * Names a marca and producto pair by Int ids, with no precio or espacios.
 */
package com.ixlatix.sincap.forms.models.values

data class PreciosEspaciosRemoveValue(
    val marcaId: Int,
    val productoId: Int,
) : PreciosEspaciosBaseValue()
