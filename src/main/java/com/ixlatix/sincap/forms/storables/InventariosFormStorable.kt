/*
 * Stores the saved state of an inventory form item and rebuilds a live InventariosFormItem from
 * it. toModel creates the item from its scheme and replays a saved expression result only when
 * visibility was evaluated. It then reapplies the configuration errors.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.InventariosScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.InventariosFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class InventariosFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: List<InventarioItemStorable>,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {
    override val type: SchemaTypes = SchemaTypes.Inventarios

    override fun toModel(logSource: ILogSource): IFormItem {
        val source = logSource.createLogSource(javaClass.simpleName)
        // The cast throws ClassCastException if formScheme is not an InventariosScheme.
        val item = InventariosFormItem(uniqueId, formScheme as InventariosScheme)

        // A null isVisibleEvaluated means no result was saved, so the item gets no expression
        // result and the rows in value are not restored.
        if (isVisibleEvaluated != null) {
            val expressionResult = EvaluateResult(
                errors = expressionResultErrors,
                results = Results(isVisibleEvaluated),
                inventarioDataSource = value.map { it.toModel() }
            )
            item.setExpressionResult(expressionResult, source)
        }

        // Applied whether or not an expression result was replayed.
        item.setConfigurationErrors(configurationErrors)

        return item
    }
}
