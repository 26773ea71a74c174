/*
 * Rebuilds an ExpressionFormItem from its stored snapshot. toModel casts the stored scheme to
 * ExpressionScheme, then restores the saved visibility result, with the stored value as the
 * expression's default value, and the configuration errors, logging under a child source named
 * after this class.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.ExpressionFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

/**
 * Expression form item storable.
 */
data class ExpressionFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: Any?,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {
    override val type: SchemaTypes = SchemaTypes.String

    override fun toModel(logSource: ILogSource): IFormItem {
        val logSourceName: String = javaClass.simpleName
        val thisLogSource = logSource.createLogSource(logSourceName)

        // The cast throws ClassCastException if formScheme is any other IFormItemScheme type.
        val output = ExpressionFormItem(
            uniqueId = uniqueId,
            formScheme = formScheme as ExpressionScheme
        )

        // The stored value is restored only inside this expression result. When isVisibleEvaluated
        // is null, neither the value nor the expression errors are applied.
        isVisibleEvaluated?.run {
            output.setExpressionResult(
                EvaluateResult(
                    expressionResultErrors,
                    Results(
                        isVisible = isVisibleEvaluated,
                        expressionDefaultValue = value
                    )
                ),
                thisLogSource
            )
        }
        output.setConfigurationErrors(configurationErrors)

        return output
    }
}
