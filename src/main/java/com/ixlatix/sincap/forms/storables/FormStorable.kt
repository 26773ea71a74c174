/*
 * Stores a saved form's fields and rebuilds a live FormModel from them, converting each stored
 * child through its own toModel with the same log source.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class FormStorable(
    val id: String,
    val schemeId: String,
    val schemeNombre: String,
    val schemeVersion: Int,
    val children: List<IFormItemStorable>,
    val currentQuestionId: String?,
    val idVisita: String,
    val pendingFormItems: List<String>,
    val captureData: List<CaptureDataStorable>,
) {
    fun toModel(
        logSource: ILogSource
    ) : FormModel {
        val children = this.children.map { it.toModel(logSource) }

        val formModel = FormModel(
            this.id,
            this.schemeId,
            this.schemeNombre,
            this.schemeVersion,
            idVisita = this.idVisita
        )

        // Children are attached before initialize, which receives the saved current question id
        // and may receive null.
        formModel.setChildren(children)
        formModel.initialize(this.currentQuestionId)

        formModel.addPendingFormItem(this.pendingFormItems)
        // Each stored capture entry is converted to its model form before the list is set on the
        // form.
        formModel.setCaptureContext(this.captureData.map { it.toModel() })

        return formModel
    }
}
