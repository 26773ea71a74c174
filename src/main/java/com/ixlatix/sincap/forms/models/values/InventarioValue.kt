/*
 * Pairs an InventarioItem with a new Int quantity as one IFormValue.
 */
package com.ixlatix.sincap.forms.models.values

import com.ixlatix.sincap.forms.models.InventarioItem

data class InventarioValue(
    val inventarioItem: InventarioItem,
    val newQuantity: Int,
) : IFormValue
