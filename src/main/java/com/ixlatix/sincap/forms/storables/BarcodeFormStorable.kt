package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.BarcodeFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.BarcodeValue
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

/**
 * Represents a barcode form item in its storable form.
 * @property uniqueId The unique identifier.
 * @property type The type of the schema.
 * @property formScheme The schema of the form item.
 * @property value The stored barcode result, if available.
 * @property valueAssigned Indicates whether the value has been assigned.
 * @property isVisibleEvaluated The evaluated visibility, or null if it has not been evaluated.
 * @property expressionResultErrors The errors in the expression result, if any.
 * @property configurationErrors The errors in the configuration, if any.
 */
data class BarcodeFormStorable(
    override val uniqueId: String,
    override val formScheme: IFormItemScheme,
    val value: BarcodeResultStorable?,
    val valueAssigned: Boolean,
    val isVisibleEvaluated: Boolean?,
    val expressionResultErrors: List<String>,
    val configurationErrors: List<String>
) : IFormItemStorable {

    /**
     * Declared in the body, so it is always Barcode and is left out of equals, hashCode and copy.
     */
    override val type: SchemaTypes = SchemaTypes.Barcode

    /**
     * Converts the storable representation to a model representation.
     *
     * @param logSource The source for logging.
     * @return The converted form item model.
     */
    override fun toModel(logSource: ILogSource): IFormItem {
        // Shadows the parameter with a child log source named after this class.
        val logSource = logSource.createLogSource(this.javaClass.simpleName)
        // Throws ClassCastException if the stored scheme is not a BarcodeScheme.
        val barcodeScheme = formScheme as BarcodeScheme
        val barcodeFormItem = BarcodeFormItem(
            uniqueId = uniqueId,
            formScheme = barcodeScheme
        )
        // Null means visibility was never evaluated, so no expression result is restored.
        if (isVisibleEvaluated != null) {
            val results = Results(isVisibleEvaluated)
            val evaluateResult = EvaluateResult(
                errors = expressionResultErrors,
                results = results
            )
            barcodeFormItem.setExpressionResult(
                evaluateResult = evaluateResult,
                logSource = logSource
            )
        }
        // A stored value is restored only when it was flagged as assigned; otherwise it is
        // ignored.
        if (valueAssigned && value != null) {
            // The callback is left empty, so nothing is done with what setValue reports back.
            barcodeFormItem.setValue(
                logSource = logSource,
                newValue = BarcodeValue(
                    barcodeValue = value.toModel()
                )
            ) { _ ->
            }
        }
        // Always applied, including an empty list.
        barcodeFormItem.setConfigurationErrors(
            errors = configurationErrors
        )
        return barcodeFormItem
    }
}
