/*
 * Three states for a selection: nothing picked, exactly one item, or a list of items.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.forms.formsscheme.SelectItem

sealed class SelectItemHolder{
    data object None : SelectItemHolder()
    data class Single(val item: SelectItem) : SelectItemHolder()
    data class Multiple(val items : List<SelectItem>) : SelectItemHolder()
}
