/*
 * Rebuilds a SelectFormItem from its stored state. It casts the scheme to SelectScheme and
 * restores the evaluated visibility, the parent and the stored option list as one expression
 * result. It reapplies the chosen items only when a value was marked assigned, then sets the
 * configuration errors.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class SelectFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val dataSource: List<SelectItem>,
    val value: List<SelectItem>,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val selectParentEvaluated: String?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {
    override val type = SchemaTypes.Select
    override fun toModel(logSource: ILogSource): IFormItem {
        val logSourceWithName = logSource.createLogSource(this::class.java.simpleName)
        // This cast lets formScheme be used as a SelectScheme below; any other scheme type throws
        // ClassCastException here.
        formScheme as SelectScheme
        val item = SelectFormItem(uniqueId, formScheme = formScheme)

        // The data source reaches the item only through this EvaluateResult, so when no visibility
        // was stored the options are not restored either.
        if (isVisibleEvaluated != null) {
            val results = Results(
                isVisible = isVisibleEvaluated,
                selectParent = selectParentEvaluated
            )

            val evaluateResult = EvaluateResult(errors = expressionResultErrors, results = results, selectDataSource = dataSource)

            item.setExpressionResult(evaluateResult, logSourceWithName)
        }

        //if value calculated or assigned previously then pass it to the item in the form
        if (valueAssigned) {
            item.setSelectedItemsFromStorable(value)
        }

        // Unlike the repeater, configuration errors are set even when no evaluated result was
        // stored.
        item.setConfigurationErrors(configurationErrors)

        return item
    }
}
