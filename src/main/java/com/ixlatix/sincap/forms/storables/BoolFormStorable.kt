/*
 * Rebuilds a BoolFormItem from saved boolean form state. The item is created from its scheme, then
 * the stored expression result, assigned value and configuration errors are replayed onto it
 * through its setters, each logged under this class's name.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.BoolFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.BooleanValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class BoolFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: Boolean,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val defaultValueEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {

    override val type = SchemaTypes.String

    override fun toModel(logSource: ILogSource): IFormItem {
        val logs = logSource.createLogSource(this::class.java.simpleName)

        // Throws ClassCastException if the stored scheme is not a BoolScheme.
        val scheme = formScheme as BoolScheme
        val item = BoolFormItem(uniqueId, scheme)

        // A null visibility means no expression result was stored, so defaultValueEvaluated and
        // expressionResultErrors are not applied either.
        if(isVisibleEvaluated != null) {
            val results = Results(
                isVisible = isVisibleEvaluated,
                boolDefaultValue = defaultValueEvaluated
            )

            val expression = EvaluateResult(expressionResultErrors, results)
            item.setExpressionResult(expression, logs)
        }

        // The stored value is set only when valueAssigned is true, so an unassigned false is not
        // written as if it had been chosen.
        if(valueAssigned) {
            item.setValue(BooleanValue(value), logs){Unit}
        }

        item.setConfigurationErrors(configurationErrors)

        return item
    }

}
