/*
 * Identifies one form to delete: its scheme and the form's id.
 */
package com.ixlatix.sincap.viewmodels.visita.valueobjects

import com.ixlatix.sincap.forms.formsscheme.FormScheme

data class RequestDeleteForm(
    val formScheme: FormScheme,
    val idForm: String
)
