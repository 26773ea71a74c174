/*
 * Immutable sync record holding two integer ids, an anchor flag, a BigDecimal price, a total and
 * nested integer lists.
 */
package com.ixlatix.sincap.forms.models.preciosespacios.sync

import java.math.BigDecimal

data class PreciosEspacioSyncItem(
    val idMarca: Int,
    val idProducto: Int,
    val isAnchor: Boolean,
    val precio: BigDecimal,
    val totalEspacios: Int,
    val espacios: List<List<Int>>
)
