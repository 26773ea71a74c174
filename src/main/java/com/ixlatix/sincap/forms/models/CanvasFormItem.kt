/*
 * Holds the single nullable string captured for a canvas field, and accepts new content only as a
 * CanvasValue through setValue. Reads are gated by visibility: value reports an empty string while
 * the item is hidden, and valueForParser reports a fixed "Canvas" marker instead of the content.
 * requireJavascriptExpressionEvaluation reports the scheme's isVisibleExpression flag, and
 * generateEvaluationResultToUse builds an error-free result from the scheme's isVisible value.
 * toStorable snapshots the raw content with the assignment and evaluation state.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.CanvasScheme
import com.ixlatix.sincap.forms.models.values.CanvasValue
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.CanvasFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class CanvasFormItem(uniqueId: String, formScheme: CanvasScheme)
    : FormItemBase(uniqueId, formScheme) {

    override val logSourceName: String = javaClass.simpleName

    /**
     * Raw content, kept while the item is hidden; toStorable saves this field rather than value,
     * so hiding the item does not lose it.
     */
    private var _value: String? = null

    /**
     * Hidden gives an empty string rather than null, so the repeater legend shows "" instead of
     * its "Pendiente" fallback.
     */
    override val value: String? get() = if (!isVisible) {
        ""
    } else {
        _value
    }

    /**
     * Any other IFormValue type is logged and rethrown, leaving both valueAssigned and the stored
     * content unchanged.
     */
    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val source = logSource.createLogSource(logSourceName)
        if (newValue !is CanvasValue) {
            val e = Exceptions.expectedCanvasValue(newValue)
            source.error("Error while trying to assign value", e)
            throw e
        }
        source.debug("Setting a new value ${newValue.newValue}")
        valueAssigned = true
        _value = newValue.newValue
    }


    override fun toStorable(): IFormItemStorable = CanvasFormStorable(uniqueId, formScheme, _value, valueAssigned, isVisibleEvaluated, expressionResultErrors, configurationErrors)

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val source = logSource.createLogSource(logSourceName)
        source.debug("setExpressionResult for FormId : $debugId")
        super.setExpressionResult(evaluateResult, source)
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean = (formScheme as CanvasScheme).isVisibleExpression

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(listOf(), Results.createInstanceNoJavascriptEvaluation((formScheme as CanvasScheme).isVisible, logSource))
    }

    override fun validate(logSource: ILogSource) {
        if (!isVisible) return
        // Only null fails, so an empty string passes; a hidden item passes whatever it holds.
        _value ?: throw Exceptions.formItemValidationException("Por firme")
    }

    /**
     * When isVisibleEvaluated is false or null, the legend is taken from the next item, or "No hay
     * items visibles" at the end of the chain; "Pendiente.." is returned only if reading value
     * throws.
     */
    override val legendForRepeater: String
        get() {
            var legend = "Pendiente.."
            if (isVisibleEvaluated == true) {
                try {
                    legend = value ?: "Pendiente"
                } catch (ex: Throwable) {
                    //Irrelevant
                }
            } else {
                return next?.legendForRepeater ?: "No hay items visibles"
            }
            return legend
        }


    /**
     * The parser gets only a marker showing that a visible canvas exists, never its content, and
     * gets it even when nothing has been drawn.
     */
    override val valueForParser: Any? get() {
        if (!isVisible) {
            return null
        } else {
            return "Canvas"
        }
    }

    override fun includeValueIfNotVisible(): Boolean = false
}
