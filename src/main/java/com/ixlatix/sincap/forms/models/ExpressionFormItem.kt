/*
 * Holds a value that only expression evaluation produces: setValue and
 * generateEvaluationResultToUse both throw, and setExpressionResult copies the result's
 * expressionDefaultValue and marks the item assigned. A BigDecimal result goes to sync and to the
 * parser as a Double and is tagged with the Number schema type for sync; any other result passes
 * through unchanged and is tagged as Expression. The value goes out regardless of visibility, and
 * validate checks nothing.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.ExpressionScheme
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.ExpressionFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource

import java.math.BigDecimal

class ExpressionFormItem(uniqueId: String, formScheme: ExpressionScheme)
    : FormItemBase(uniqueId, formScheme) {

    override val logSourceName: String = javaClass.simpleName

    /**
     * Written only by setExpressionResult; the private setter keeps other classes from assigning
     * it.
     */
    var internalValue: Any? = null
        private set

    override val value: Any? get() = internalValue

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        throw Exceptions.expressionFormCannotSetValueManually
    }

    override fun toStorable(): IFormItemStorable = ExpressionFormStorable(uniqueId, formScheme, internalValue, valueAssigned, isVisibleEvaluated, expressionResultErrors, configurationErrors)


    /**
     * Each evaluation overwrites the previous value, with null if the result carries none, and
     * still marks the item assigned.
     */
    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val source = logSource.createLogSource(logSourceName)
        source.debug("setExpressionResult for FormId : $debugId")
        super.setExpressionResult(evaluateResult, source)
        internalValue = evaluateResult.results.expressionDefaultValue
        valueAssigned = true
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        throw Exceptions.expressionFormCannotUseNonEvalExpressionResults
    }

    /**
     * A visible item with no value shows the text "null", because toString is called on the
     * nullable value.
     */
    override val legendForRepeater: String
        get() {
            var legend = "Pendiente.."
            if (isVisibleEvaluated == true) {
                try {
                    legend = value.toString()
                } catch (e: Throwable) {
                    //Irrelevant
                }
            } else {
                return next?.legendForRepeater ?: "No hay items visibles"
            }
            return legend
        }

    /**
     * The sync contract carries the type taken from schemeForSync rather than a fixed scheme type,
     * so the server sees Number for decimal results.
     */
    override fun getModelItemContractForSync(): ModelItemContract =
        ModelItemContract(
                formScheme.id,
                formScheme.code,
                schemeForSync, valueForSync, isVisible,
                includeValueIfNotVisible(), expressionResultErrors, configurationErrors, processingErrors)

    private val schemeForSync: String
        get() {
            return if (internalValue is BigDecimal) {
                SchemaTypes.getJsonValueForType(SchemaTypes.Number)
            } else {
                SchemaTypes.getJsonValueForType(SchemaTypes.Expression)
            }
        }

    override val valueForSync: Any?
        get() {
            return if (internalValue is BigDecimal) {
                internalValue?.let { (internalValue as BigDecimal).toDouble() }
            } else {
                internalValue
            }
        }

    override val valueForParser: Any? get() {
        return if (internalValue is BigDecimal) {
            internalValue?.let { (internalValue as BigDecimal).toDouble() }
        } else {
            internalValue
        }
    }

    /**
     * Unlike the other items, the value is included even when the item is hidden.
     * valueForParser does not check visibility.
     */
    override fun includeValueIfNotVisible(): Boolean = true

    /**
     * Always true, because this item has no value source other than evaluation;
     * generateEvaluationResultToUse throws for that reason.
     */
    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return true
    }

    /**
     * Left empty: a computed value has no user input to reject.
     */
    override fun validate(logSource: ILogSource) {
    }
}
