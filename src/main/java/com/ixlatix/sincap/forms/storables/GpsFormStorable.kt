/*
 * Stores a GPS form item's state and rebuilds a GpsFormItem from it, restoring visibility only
 * when it was evaluated, the location only when one was assigned, then configuration errors.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.LocationValue
import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

data class GpsFormStorable (
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: LocationItemStorable?,

    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
): IFormItemStorable {

    override val type: SchemaTypes
        get() = SchemaTypes.Gps

    override fun toModel(
        logSource: ILogSource
    ): IFormItem {
        // The expression result logs to a child source named after this class, while setValue
        // below gets the parent source.
        val logSourceName = this.javaClass.simpleName
        val itemLogSource = logSource.createLogSource(logSourceName)

        // FormItem base
        val item = GpsFormItem(uniqueId, formScheme)
        // A null isVisibleEvaluated skips restoring the expression result, so the stored
        // expression errors are dropped too.
        if (this.isVisibleEvaluated != null) {
            item.setExpressionResult(EvaluateResult(
                errors = this.expressionResultErrors,
                results = Results(
                    isVisible = this.isVisibleEvaluated
                )
            ), itemLogSource)
        }
        // valueAssigned, not value, decides restoration; when it is true, a null value makes the
        // !! throw NullPointerException.
        if (this.valueAssigned) {
            val valueObject = this.value!!.toValueObject()
            item.setValue(LocationValue(locationValue = valueObject), logSource) { result -> }
        }

        item.setConfigurationErrors(this.configurationErrors)

        return item
    }
}
