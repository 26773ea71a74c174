/*
 * Pairs a form scheme with the id of the form model created from it. formId stays null until a
 * model is assigned.
 */
package com.ixlatix.sincap.repositories.visitas.models

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.repositories.visitas.storable.VisitaFormSchemaItemStorable

data class VisitaFormSchemaItem(
    val formScheme: FormScheme,
    var formId: String?
) {
    fun toStorable(): VisitaFormSchemaItemStorable {
        return VisitaFormSchemaItemStorable(
            formScheme,
            formId
        )
    }
}
