/*
 * Rebuilds a live StringFormItem from a saved snapshot of a string form field. toModel creates the
 * item from uniqueId and the scheme. It then replays the stored expression results, the assigned
 * value and the configuration errors onto the item, in that order, and logs through a source named
 * after this class.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.StringFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.StringValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class StringFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: String,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val minLengthEvaluated: Int?,
    val maxLengthEvaluated: Int?,
    val defaultValueEvaluated: String?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
): IFormItemStorable {
    override val type: SchemaTypes = SchemaTypes.String

    override fun toModel(logSource: ILogSource): IFormItem {
        val source = logSource.createLogSource(this.javaClass.simpleName)

        // The cast throws ClassCastException when formScheme is not a StringScheme, so a string
        // storable must be saved with a string scheme.
        val newFormItem = StringFormItem(this.uniqueId, this.formScheme as StringScheme)

        // Evaluated results are restored only when a visibility result was stored; if the flag is
        // null, the stored lengths, default value and expression errors are dropped.
        if (isVisibleEvaluated != null) {
            // The visibility flag fills the first slot, and the evaluated min length, max length
            // and default value fill three later slots; every other slot is null.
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
                this.minLengthEvaluated,
                this.maxLengthEvaluated,
                this.defaultValueEvaluated,
                null
            )
            newFormItem.setExpressionResult(EvaluateResult(this.expressionResultErrors, results, null,null, null, null), source)
        }

        // The value is applied only when valueAssigned is true, because value itself is never
        // null; the empty trailing lambda gives setValue a callback that does nothing.
        if(this.valueAssigned) {
            newFormItem.setValue(StringValue(this.value), source) { }
        }

        newFormItem.setConfigurationErrors(this.configurationErrors)

        return newFormItem
    }
}
