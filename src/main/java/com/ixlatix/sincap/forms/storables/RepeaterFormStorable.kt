/*
 * Rebuilds a repeat field from its stored state. It creates a fresh RepeatFormItem from the id and
 * scheme, then replays the saved visibility, min/max quantity and error lists onto it. Last, it
 * rebuilds each stored row and adds it in order.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class RepeaterFormStorable(
    override val uniqueId: String,
    override val formScheme: RepeatScheme,
    val items: List<List<IFormItemStorable>>? = null,
    val visibleEvaluated: Boolean?,
    val minQuantityEvaluated: Int?,
    val maxQuantityEvaluated: Int?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {
    override val type = SchemaTypes.Repeat

    override fun toModel(logSource: ILogSource): IFormItem {
        val item = RepeatFormItem(uniqueId, formScheme)

        // A null visibleEvaluated means no result was stored, so the quantities and both error
        // lists are skipped as well, even if they hold data.
        if (visibleEvaluated != null) {
            val results = Results.createInstanceNoJavascriptEvaluation(
                isVisible = visibleEvaluated,
                logSource = logSource,
                repeatMinQuantity = minQuantityEvaluated,
                repeatMaxQuantity = maxQuantityEvaluated
            )

            val evaluateResult = EvaluateResult(errors = expressionResultErrors, results = results)

            item.setExpressionResult(evaluateResult, logSource)

            item.setConfigurationErrors(configurationErrors)
        }

        // Each inner list is one repeated row. If createLinkedListFromStorables returns null for a
        // row, the !! throws NullPointerException.
        if (items?.isNotEmpty() == true) {

            items.forEach {
                val itemInStorable = createLinkedListFromStorables(it, logSource)!!
                item.addItem(itemInStorable)
            }

        }

        return item
    }
}
