/*
 * Rebuilds a GroupFormItem from its stored state. toModel creates the item, applies the stored
 * visibility result when one is present, converts the children recursively, then sets
 * configuration errors. The group's own log source is named after this class.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.models.GroupFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class GroupFormStorable(
    override val uniqueId: String,
    override val formScheme: GroupScheme,
    val children: List<IFormItemStorable>? = null,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>,
) : IFormItemStorable {

    override val type: SchemaTypes = SchemaTypes.Group

    override fun toModel(logSource: ILogSource): IFormItem {
        val source: ILogSource = logSource.createLogSource(this.javaClass.simpleName)

        val groupFormItem = GroupFormItem(uniqueId, formScheme)

        // A null visibility means no result was stored, so no expression result is set and the
        // stored expression errors are dropped with it.
        isVisibleEvaluated?.also {
            groupFormItem.setExpressionResult(
                EvaluateResult(expressionResultErrors, Results(it)), source
            )
        }

        if (!children.isNullOrEmpty()) {
            // Children receive the caller's logSource, not source, so each child derives a source
            // named after its own class.
            groupFormItem.setChildren(children.map { it.toModel(logSource) })
        }

        groupFormItem.setConfigurationErrors(configurationErrors)

        return groupFormItem
    }
}
