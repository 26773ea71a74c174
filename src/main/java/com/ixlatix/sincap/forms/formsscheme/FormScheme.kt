/*
 * Turns a whole form schema into a FormModel for one visit by converting each property scheme into
 * a form item in list order.
 */
package com.ixlatix.sincap.forms.formsscheme

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.forms.models.FormModel
import java.util.UUID

data class FormScheme(
    val id: String,
    val nombre: String,
    val version: Int,
    val properties: List<IFormItemScheme>,
    val dataSources: MutableList<DataSourceScheme>?
) {

    fun toModel(idVisita: String): FormModel {
        val internalProperties = properties.map { it.toModel() }
        // The model gets a new random id on each call, while the scheme id, name and version are
        // copied unchanged.
        return FormModel(UUID.randomUUID().toString(), id, nombre, version, idVisita).apply {
            // The children are attached before initialize(null) runs, so initialization already
            // has the converted items in place.
            setChildren(internalProperties)
            initialize(null)
        }
    }
}
