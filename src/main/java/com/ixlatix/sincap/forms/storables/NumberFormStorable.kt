/*
 * Holds a saved snapshot of a number form field and rebuilds a live NumberFormItem from it.
 * toModel builds the item from its scheme, then replays the stored expression results, the value
 * and the configuration errors, in that order.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.NumberFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.NumberValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.math.BigDecimal

data class NumberFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: BigDecimal,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val minValueEvaluated: BigDecimal?,
    val maxValueEvaluated: BigDecimal?,
    val defaultValueEvaluated: BigDecimal?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable{

    override val type = SchemaTypes.Number

    override fun toModel(logSource: ILogSource): IFormItem {
        val source = logSource.createLogSource(this::class.java.simpleName)
        // formScheme must be a NumberScheme, or this cast throws ClassCastException.
        val item = NumberFormItem(uniqueId, formScheme as NumberScheme)
        // A null visibility result means no expression results were saved, so the min, max,
        // default and expression errors are skipped as well.
        if(isVisibleEvaluated != null)
            item.setExpressionResult(EvaluateResult(expressionResultErrors, Results(isVisibleEvaluated, minValueEvaluated, maxValueEvaluated, defaultValueEvaluated)), source)
        // Value is non-null even when unassigned, so only this flag decides whether it is applied;
        // the change callback is empty.
        if(valueAssigned)
            item.setValue(NumberValue(value), source) {}
        item.setConfigurationErrors(configurationErrors)
        return item
    }

}
