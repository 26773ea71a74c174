/*
 * Restores a CanvasFormItem from saved canvas state by building a fresh item from its
 * CanvasScheme, then replaying the stored visibility result, the string value and the
 * configuration errors onto it, in that order.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.CanvasFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.CanvasValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class CanvasFormStorable(
    override val uniqueId: String,
    override val formScheme : IFormItemScheme,
    val value: String?,
    val valueAssigned : Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
): IFormItemStorable {

    override val type = SchemaTypes.String

    override fun toModel(logSource: ILogSource): IFormItem {
        val logs = logSource.createLogSource(this::class.java.simpleName)

        // Throws ClassCastException if the stored scheme is not a CanvasScheme.
        val scheme = this.formScheme as CanvasScheme
        val item = CanvasFormItem(uniqueId, scheme)

        // Without a stored visibility, no expression result is set and any stored expression
        // errors are dropped.
        if(isVisibleEvaluated != null) {
            val results = Results(
                isVisible = isVisibleEvaluated
            )

            val expression = EvaluateResult(expressionResultErrors, results)
            item.setExpressionResult(expression, logs)
        }

        // A null value is skipped even when valueAssigned is true, so the item keeps its unset
        // state.
        if(valueAssigned && this.value != null) {
            item.setValue(CanvasValue(value), logs){Unit}
        }

        item.setConfigurationErrors(configurationErrors)

        return item
    }

}
