package com.ixlatix.sincap.forms.models.values

import com.ixlatix.sincap.forms.formsscheme.SelectItem

/**
 * A data class to handle the input value of a select form input.
 */
data class SelectValue(
    val selectValue: SelectItem,
    val operation: SelectOperationEnum
): IFormValue
