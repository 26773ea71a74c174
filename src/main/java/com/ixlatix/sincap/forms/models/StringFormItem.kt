/*
 * Models a text form field whose value, length limits and default come either from its scheme or
 * from JavaScript expression results. The constructor seeds the text from the scheme's literal
 * default unless that default is an expression. requireJavascriptExpressionEvaluation reports
 * whether any scheme property needs evaluation; when none does, generateEvaluationResultToUse
 * builds an equivalent result from the scheme's literal values. setExpressionResult stores the
 * limits and default from whichever result it receives. validate depends on setExpressionResult
 * having run first, because it throws while the limits are still null.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.StringValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.StringFormStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class StringFormItem(uniqueId: String, formScheme: StringScheme) : FormItemBase(uniqueId, formScheme) {

    override val logSourceName: String
        get() = javaClass.simpleName

    /**
     * Stays null until setExpressionResult runs, and validate treats null as not yet evaluated and
     * throws.
     */
    var minLengthEvaluated: Int? = null
        private set
    var maxLengthEvaluated: Int? = null
        private set
    var defaultValueEvaluated: String? = null
        private set

    /**
     * Holds the raw text even while the item is hidden; value, valueForSync and valueForParser
     * mask it instead of clearing it.
     */
    var internalStringValue = ""
        private set

    init {
        // When the default is an expression, the text stays empty and unassigned so that
        // setExpressionResult can later fill it with the evaluated default.
        if (!formScheme.defaultValueExpression) {
            internalStringValue = formScheme.defaultValue
            valueAssigned = true
        } else {
            internalStringValue = ""
        }
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val log = logSource.createLogSource(logSourceName)
        if (newValue !is StringValue) {
            val e = Exceptions.expectedStringValue(newValue)
            log.error("Error while trying to assign value", e)
            throw e
        }
        log.debug("Setting a new value ${newValue.newValue}")
        // Marking the item assigned stops later setExpressionResult calls from replacing this text
        // with the default.
        valueAssigned = true
        internalStringValue = newValue.newValue
    }

    override val value: String
        get() {
            if (!isVisible) {
                return ""
            }
            return internalStringValue
        }

    override fun toStorable(): IFormItemStorable {
        return StringFormStorable(uniqueId, formScheme, internalStringValue, valueAssigned,
                isVisibleEvaluated, minLengthEvaluated, maxLengthEvaluated, defaultValueEvaluated,
                expressionResultErrors, configurationErrors)
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        log.debug("setExpressionResult for FormId : ${debugId}")
        super.setExpressionResult(evaluateResult, log)
        // The non-null assertions require the result to carry all three string fields, and a
        // result missing any of them throws here; generateEvaluationResultToUse supplies all
        // three.
        minLengthEvaluated = evaluateResult.results.stringMinLength!!
        maxLengthEvaluated = evaluateResult.results.stringMaxLength!!
        defaultValueEvaluated = evaluateResult.results.stringDefaultValue!!
        // Only an unassigned item takes the evaluated default, so re-evaluation never overwrites
        // text already set through setValue or the literal default.
        if (!valueAssigned) {
            internalStringValue = defaultValueEvaluated!!
        }

    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        formScheme as StringScheme
        return formScheme.isVisibleExpression || formScheme.defaultValueExpression || formScheme.minLengthExpression || formScheme.maxLengthExpression
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        formScheme as StringScheme
        return EvaluateResult(emptyList(),
                Results.createInstanceNoJavascriptEvaluation(formScheme.isVisible, logSource,
                        stringMinLength = formScheme.minLength,
                        stringMaxLength = formScheme.maxLength,
                        stringDefaultValue = formScheme.defaultValue))
    }

    override fun validate(logSource: ILogSource) {
        if (!isVisible)
            return
        val newValue = internalStringValue
        // Despite its name, this holds the current text length, which is checked against both
        // bounds inclusively; for example, limits 2 and 5 accept "abc" (length 3) but reject ""
        // (length 0).
        val minLength = newValue.length
        val actualMinLength = minLengthEvaluated ?: throw Exceptions.expressionNotEvaluatedException(this)
        val actualMaxLength = maxLengthEvaluated ?: throw Exceptions.expressionNotEvaluatedException(this)
        if (minLength < actualMinLength || minLength > actualMaxLength) {
            throw Exceptions.formItemValidationException("El valor debe tener una longitud entre $minLengthEvaluated y $maxLengthEvaluated, longitud actual $minLength, valor actual ${internalStringValue}")
        }
        // matches requires the whole text to fit the pattern, not just a substring, and an invalid
        // pattern makes toRegex throw.
        if ((formScheme as StringScheme).usePattern) {
            val pattern = formScheme.pattern
            val regex = pattern.toRegex()
            if (!regex.matches(internalStringValue)) {
                throw Exceptions.formItemValidationException("El valor no cumple con el patrón: $pattern")
            }
        }
    }

    /**
     * Uses this item's value when visibility evaluated to true; otherwise it takes the next item's
     * legend, and falls back to fixed text when there is no next item.
     */
    override val legendForRepeater: String get() {
        var result: String? = null
        if (isVisibleEvaluated == true) {
            try {
                result = value
            } catch (e: Throwable) {
                result = "Pendiente.."
            }
        } else {
            result = next?.legendForRepeater
            if (result == null) {
                result = "No hay items visibles"
            }
        }
        return result
    }

    override fun includeValueIfNotVisible(): Boolean {
        return false
    }

    override val valueForSync: Any? get() {
        return when {
            !isVisible -> null
            else -> internalStringValue
        }
    }

    override val valueForParser: Any? get() {
        return when {
            !isVisible -> null
            else -> internalStringValue
        }
    }

}
