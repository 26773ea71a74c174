/*
 * Models a group field that holds no value of its own and acts only as a container for child
 * items. Its children form a linked list starting at firstChild and followed through next.
 * Validation and sync both walk that list. Storing the group saves its children as storables, and
 * syncing builds a map of their contracts, so the group's state is its visibility, its errors and
 * its children.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.GroupFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

public class GroupFormItem(
    uniqueId: String,
    formScheme: GroupScheme
) : FormItemBase(uniqueId, formScheme) {
    override val logSourceName = this::class.java.simpleName

    /**
     * A group never takes a value, so any attempt fails at once.
     */
    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        throw IllegalStateException("Set value cannot be used in Group Form Item")
    }

    /**
     * Reading the value always throws, because a group holds only children.
     */
    override val value : Any
        get() {
            throw IllegalStateException("Get value cannot be used in Group Form Item")
        }

    /**
     * Unlike value items, the storable holds the children converted to storables in place of a
     * value.
     */
    override fun toStorable(): IFormItemStorable {
        return GroupFormStorable(
            this.uniqueId,
            (this.formScheme as GroupScheme),
            this.getChildrenAsStorables(),
            isVisibleEvaluated,
            this.expressionResultErrors,
            this.configurationErrors
        );
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        super.setExpressionResult(evaluateResult, logSource.createLogSource(logSourceName))
    }

    /**
     * Hidden groups skip validation. A visible group with no children throws emptyGroup. Otherwise
     * each child is validated in sibling order, and the first child that throws stops the walk.
     */
    override fun validate(logSource : ILogSource) {
        if (!isVisible) {
            return
        }

        var child = firstChild

        if (child == null) {
            throw Exceptions.emptyGroup(this)
        }

        while(child != null) {
            child.validate(logSource)
            child = child.next
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return formScheme.isVisibleExpression
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(
            emptyList(),
            Results.createInstanceNoJavascriptEvaluation(formScheme.isVisible, logSource)
        );
    }

    /**
     * Collects each child's keyed contract into one map used as this contract's value. If two
     * children report the same key, the later sibling replaces the earlier. For example, children
     * keyed "a", "b", "a" give a map with two entries, where "a" comes from the third child.
     */
    override fun getModelItemContractForSync(): ModelItemContract {
        var map = mutableMapOf<String, ModelItemContract>()
        var child = firstChild

        while (child != null) {
            val pairToPersist = child.getModelItemContractForSyncWithKey()
            map.set(pairToPersist.first, pairToPersist.second)
            child = child.next
        }
        return ModelItemContract(
            id = formScheme.id,
            code = formScheme.code,
            type = SchemaTypes.getJsonValueForType(formScheme.type),
            value = map,
            isVisible = isVisible,
            includeValueIfNotVisible = true,
            expressionErrors =  this.expressionResultErrors,
            configurationErrors = configurationErrors,
            processingErrors = processingErrors
        )
    }

    override val valueForParser: Any?
        get() {
            return value
        }

    /**
     * A fixed placeholder is returned, because a group has no value to show in a repeater.
     */
    override val legendForRepeater: String
        get() {
            return "GRUPO ESTO NO DEBERIAS VERLO"
        }
}
