/*
 * Rebuilds a DateFormItem from its stored snapshot. toModel creates the item from the id and
 * scheme, then restores the saved visibility result, the date value and the configuration errors,
 * logging under a child log source named after this class.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.DateFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.DateValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.time.LocalDate

/**
 * Date form item storable.
 */
data class DateFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: LocalDate?,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {
    override val type: SchemaTypes = SchemaTypes.Date

    override fun toModel(logSource: ILogSource): IFormItem {
        val logSourceName: String = javaClass.simpleName
        val thisLogSource = logSource.createLogSource(logSourceName)

        val output = DateFormItem(
            uniqueId = uniqueId,
            formScheme = formScheme
        )

        // The visibility result is restored only when one was saved. A null isVisibleEvaluated
        // leaves the item with no expression result, and the stored expression errors are skipped
        // too.
        isVisibleEvaluated?.run {
            output.setExpressionResult(
                EvaluateResult(
                    expressionResultErrors,
                    Results(
                        isVisible = isVisibleEvaluated
                    )
                ),
                thisLogSource
            )
        }
        // valueAssigned tells an unset date apart from a saved one. When it is true, value must be
        // non-null or the !! throws NullPointerException.
        if (valueAssigned) {
            output.setValue(
                DateValue(value!!),
                thisLogSource
            ) { }
        }
        // Configuration errors are applied in every case, even when the list is empty.
        output.setConfigurationErrors(configurationErrors)

        return output
    }
}
