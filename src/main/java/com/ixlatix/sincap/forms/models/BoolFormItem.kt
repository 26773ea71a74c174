/*
 * Holds a true/false answer for a form on top of FormItemBase. setValue accepts only a
 * BooleanValue and marks the item as assigned. Until then, setExpressionResult fills the answer
 * from the evaluated default. JavaScript evaluation is needed when either visibility or the
 * default is an expression. Otherwise generateEvaluationResultToUse supplies the scheme's static
 * visibility and default. The answer starts as false until one of these paths sets it.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.models.values.BooleanValue
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.BoolFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class BoolFormItem(
    uniqueId: String,
    formScheme: BoolScheme
) : FormItemBase(uniqueId, formScheme) {

    private var _value: Boolean = false
    /**
     * Written only by setExpressionResult, and null until the first evaluation has run.
     */
    var defaultValueEvaluated: Boolean? = null
        private set

    override val logSourceName: String = this::class.java.simpleName

    override val legendForRepeater: String
        get() =
            when {
                // When this item is not shown, the legend falls through to the next item's legend.
                // The chain ends in a fixed text when no item is visible.
                isVisibleEvaluated == true && isVisible == true -> "Verdadero o Falso"
                else -> next?.legendForRepeater ?: "No hay items visibles"
            }

    override val value: Boolean? get() {
        // Hidden items read as false here, but valueForParser gives null for the same state.
        return if (!isVisible) false else _value
    }

    override val valueForParser: Any? get() {
        return if (!isVisible) null else _value
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        logSource.createLogSource(logSourceName).let { internalLogger ->
            if (newValue !is BooleanValue) {
                Exceptions.expectedBooleanValue(newValue).also {
                    internalLogger.error("Error while trying to assign value", it)
                    throw it
                }
            }
            internalLogger.debug("Setting a new value ${newValue.newValue}")
            valueAssigned = true
            _value = newValue.newValue
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return (formScheme as BoolScheme).isVisibleExpression
                || formScheme.defaultValueExpression
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(
            errors = listOf(),
            results = Results.createInstanceNoJavascriptEvaluation(
                (formScheme as BoolScheme).isVisible,
                logSource,
                boolDefaultValue = formScheme.defaultValue
            )
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        logSource.createLogSource(logSourceName).let { internalLogSource ->
            internalLogSource.debug("setExpressionResult for FormId : $debugId")
            super.setExpressionResult(evaluateResult, internalLogSource)
            // Throws if the result carries no bool default. The non-JavaScript path passes
            // formScheme.defaultValue in for this reason.
            this.defaultValueEvaluated = evaluateResult.results.boolDefaultValue!!
            // An assigned value wins over the default, so re-evaluation overwrites only answers
            // nobody set. For example, after setValue(false), an evaluated default of true leaves
            // _value false.
            if (!this.valueAssigned) {
                this._value = this.defaultValueEvaluated!!
            }
        }
    }

    override fun includeValueIfNotVisible(): Boolean {
        return false
    }

    /**
     * Any boolean is acceptable, so validation never fails for this item.
     */
    override fun validate(logSource: ILogSource) {
        if (!isVisible) return else {
            //Sin validación
        }
    }

    /**
     * Also persists defaultValueEvaluated, so a restored item keeps the default it last evaluated
     * alongside the raw _value.
     */
    override fun toStorable(): IFormItemStorable {
        return BoolFormStorable(
            uniqueId = uniqueId,
            formScheme = formScheme,
            value = _value,
            valueAssigned = valueAssigned,
            isVisibleEvaluated = isVisibleEvaluated,
            defaultValueEvaluated = defaultValueEvaluated,
            expressionResultErrors = expressionResultErrors,
            configurationErrors = configurationErrors
        )
    }
}
