/*
 * Holds a barcode answer for a form on top of FormItemBase, which handles visibility and
 * evaluation state. setValue accepts only a BarcodeValue and marks the item as assigned. value and
 * valueForParser hide the answer while the item is not visible, but valueForSync ignores
 * visibility. Visibility comes from JavaScript evaluation when the scheme's isVisibleExpression is
 * set. Otherwise generateEvaluationResultToUse supplies the scheme's fixed isVisible. validate
 * demands a read barcode only from visible items, and toStorable snapshots the full state.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.models.values.BarcodeResult
import com.ixlatix.sincap.forms.models.values.BarcodeValue
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.BarcodeFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class BarcodeFormItem(
    uniqueId: String,
    formScheme: BarcodeScheme
) : FormItemBase(uniqueId, formScheme) {

    private var _value: BarcodeResult? = null

    override val logSourceName: String = this::class.java.simpleName

    override val legendForRepeater: String
        get() = "Código de barras"

    override val value: BarcodeResult? get() {
        return if (!isVisible) null else _value
    }

    /**
     * Unlike value, this ignores visibility, so a hidden item still syncs its raw value; it is
     * null only when nothing has been read.
     */
    override val valueForSync: Any? get() {
        return _value?.rawValue
    }

    override val valueForParser: Any? get() {
        return if (!isVisible) null else _value
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        logSource.createLogSource(logSourceName).let { internalLogger ->
            if (newValue !is BarcodeValue) {
                Exceptions.expectedBarcodeValue(newValue).also {
                    internalLogger.error("Error while trying to assign value", it)
                    throw it
                }
            }
            internalLogger.debug("Setting a new value ${newValue.barcodeValue}")
            valueAssigned = true
            _value = newValue.barcodeValue
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return (formScheme as BarcodeScheme).isVisibleExpression
    }

    /**
     * Used when no JavaScript is needed. It builds an error-free result whose visibility is the
     * scheme's static isVisible.
     */
    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(
            errors = listOf(),
            results = Results.createInstanceNoJavascriptEvaluation(
                (formScheme as BarcodeScheme).isVisible,
                logSource
            )
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        logSource.createLogSource(logSourceName).let { internalLogSource ->
            internalLogSource.debug("setExpressionResult for FormId : $debugId")
            super.setExpressionResult(evaluateResult, internalLogSource)
        }
    }

    override fun includeValueIfNotVisible(): Boolean {
        return false
    }

    /**
     * Hidden items always pass. A visible item with no read barcode fails with a validation
     * exception.
     */
    override fun validate(logSource: ILogSource) {
        if (!isVisible) return else {
            if (_value == null) throw Exceptions.formItemValidationException("Es necesario leer un código de barras")
        }
    }

    /**
     * Stores the raw _value, not the visibility-filtered value, so a barcode read while hidden
     * survives persistence.
     */
    override fun toStorable(): IFormItemStorable {
        return BarcodeFormStorable(
            uniqueId = uniqueId,
            formScheme = formScheme,
            value = _value?.toStorable(),
            valueAssigned = valueAssigned,
            isVisibleEvaluated = isVisibleEvaluated,
            expressionResultErrors = expressionResultErrors,
            configurationErrors = configurationErrors,
        )
    }
}
