/*
 * Persistable pair of a form scheme and its optional form id, turned back into a
 * VisitaFormSchemaItem unchanged.
 */
package com.ixlatix.sincap.repositories.visitas.storable

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.repositories.visitas.models.VisitaFormSchemaItem

data class VisitaFormSchemaItemStorable(
    val formScheme: FormScheme,
    var formId: String?,
    ) {
    fun toValueModel(): VisitaFormSchemaItem {
        return VisitaFormSchemaItem(formScheme, formId)
    }
}
