/*
 * Outcome of setting a form item's value: none, or navigate elsewhere.
 */
package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.forms.models.IFormItem

sealed class FormValueResponse {
    object None : FormValueResponse()

    data class NavigateTo(
        val formItem: IFormItem
    ) : FormValueResponse()
}
