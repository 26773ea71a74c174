/*
 * Rebuilds a live TimeFormItem from a saved snapshot of a time form field. The stored time goes
 * straight into the constructor. The stored visibility result, the assigned value and the
 * configuration errors are then replayed onto the item, in that order.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.TimeFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.TimeValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.time.LocalTime

data class TimeFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: LocalTime?,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
): IFormItemStorable {
    override val type: SchemaTypes = SchemaTypes.Time

    override fun toModel(logSource: ILogSource): IFormItem {
        val source = logSource.createLogSource(this.javaClass.simpleName)

        // Unlike the string variant, the scheme is passed without a cast, and the time, which may
        // be null, is given to the constructor.
        val newFormItem = TimeFormItem(this.uniqueId, this.formScheme, this.value)

        if (isVisibleEvaluated != null) {
            // Only the visibility flag is carried into Results, and every other slot is null,
            // because this storable keeps no other evaluated values.
            val results = Results(
                this.isVisibleEvaluated,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
            newFormItem.setExpressionResult(EvaluateResult(this.expressionResultErrors, results, null, null, null, null), source)
        }

        // setValue runs only for an assigned, non-null time; an assigned null leaves the item with
        // what the constructor received.
        if(this.valueAssigned && this.value != null) {
            newFormItem.setValue(TimeValue(this.value), source) { }
        }

        newFormItem.setConfigurationErrors(this.configurationErrors)

        return newFormItem
    }
}
