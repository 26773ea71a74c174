/*
 * Rebuilds an ImageFormItem from its stored state. toModel sets the stored expression result,
 * restores the saved value, then applies processing errors, using a log source named after this
 * class.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.ImageFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.ImageValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class ImageFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: ImageValue?,
    val valueAssigned: Boolean,
    val maxSizeEvaluated: Int?,
    val isVisibleEvaluated: Boolean?,
    val processingErrors: List<String>,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>,
) : IFormItemStorable {

    override val type: SchemaTypes = SchemaTypes.Image

    override fun toModel(logSource: ILogSource): IFormItem {
        val source: ILogSource = logSource.createLogSource(this.javaClass.simpleName)

        val imageFormItem = ImageFormItem(uniqueId, formScheme)

        // The evaluated max size travels in the same Results as visibility, so it is restored only
        // when a visibility value was stored.
        isVisibleEvaluated?.also {
            imageFormItem.setExpressionResult(
                EvaluateResult(expressionResultErrors, Results(it, imageMaxSize = maxSizeEvaluated)), source
            )
        }

        // Both the flag and a non-null value are needed. The value is passed with an empty
        // callback, so nothing extra runs on restore.
        if (valueAssigned) {
            value?.also {
                imageFormItem.setValue(it, source) {  }
            }
        }

        imageFormItem.setProcessingError(processingErrors)

        return imageFormItem
    }
}
