/*
 * Status of one scheme's form in a visit; formId is mutable and may be null.
 */
package com.ixlatix.sincap.viewmodels.visita.valueobjects

import com.ixlatix.sincap.forms.formsscheme.FormScheme

data class VisitaSchemes(
    val formScheme: FormScheme,
    var formId: String?,
    val formHasPending: Boolean,
    val formIsValid: Boolean
)
