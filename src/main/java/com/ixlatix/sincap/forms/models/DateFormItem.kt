/*
 * Holds a date field value that a DateValue sets or that setExpressionResult fills with a default
 * while nothing has been assigned. Visibility gates every read: value, the parser form, the sync
 * form and the legend all fall back to null or a placeholder when the item is hidden. validate
 * rejects a missing date and checks inclusive minimum and maximum bounds, which minDate and
 * maxDate derive from the scheme. Configuration problems found on the way, such as a minimum after
 * the maximum, are recorded in configurationErrors and switch the bound checks off instead of
 * throwing.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.values.DateValue
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.DateFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.localdate.LocalDateUtils

import java.time.LocalDate

class DateFormItem(uniqueId: String, formScheme: IFormItemScheme)
    : FormItemBase(uniqueId, formScheme) {

    override val logSourceName: String = javaClass.simpleName

    /**
     * Raw date, kept while hidden; toStorable and validate read this field directly.
     */
    private var _value: LocalDate? = null

    override val value: LocalDate? get() = if (isVisible) _value else null

    /**
     * includeValueIfNotVisible is false and value is already null when hidden, so a hidden date
     * always reaches the parser as null.
     */
    override val valueForParser: Any? get() = if (isVisible || includeValueIfNotVisible()) value?.let { LocalDateUtils.formatDate(it) } else null

    /**
     * Null when the item is hidden or unset; otherwise the date is formatted by formatDateForSync,
     * which can differ from the parser format.
     */
    override val valueForSync: Any?
        get() {
            return value?.let { LocalDateUtils.formatDateForSync(it) }
        }


    /**
     * A wrong value type is logged and rethrown with no change to the state.
     */
    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val source = logSource.createLogSource(logSourceName)
        if (newValue !is DateValue) {
            val e = Exceptions.expectedDateValue(newValue)
            source.error("Error while trying to assign value", e)
            throw e
        }
        valueAssigned = true
        _value = newValue.newValue
    }

    override fun toStorable(): IFormItemStorable = DateFormStorable(uniqueId, formScheme, _value, valueAssigned, isVisibleEvaluated, expressionResultErrors, configurationErrors)


    /**
     * A hidden item returns before the try, so configurationErrors keeps whatever an earlier run
     * left there.
     */
    override fun validate(logSource: ILogSource) {
        if (!isVisible) return
        val source = logSource.createLogSource(logSourceName)
        val errorList = mutableListOf<String>()
        try {
            var canContinueValidation: Boolean = true

            // A null date throws here, and the finally block still runs and resets
            // configurationErrors to an empty list.
            val currentValue = _value ?: throw Exceptions.formItemValidationException("La fecha no puede ser nula")

            val scheme = formScheme as DateScheme
            // Each bound is read once, so a bound based on the current date stays the same for the
            // comparison and for the error message.
            val minDateValueToUse: LocalDate? = minDate
            val maxDateValueToUse: LocalDate? = maxDate

            if (minDateValueToUse != null && maxDateValueToUse != null && minDateValueToUse > maxDateValueToUse) {
                source.error("La configuración es incorrecta: la fecha mínima es mayor que la fecha máxima, no se puede validar los límites")
                errorList += "La configuración es incorrecta: la fecha mínima es mayor que la fecha máxima, no se puede validar los límites"
                canContinueValidation = false
            }
            // A null minDate while checkMin is set means minUseCurrentDate is false and minValue
            // is null.
            if (scheme.checkMin && minDateValueToUse == null) {
                source.error("CheckMin is true but min value is null and minUseCurrentDate is false, cannot perform min validation")
                errorList += "CheckMin is true but min value is null and minUseCurrentDate is false, cannot perform min validation"
                canContinueValidation = false
            }
            if (scheme.checkMax && maxDateValueToUse == null) {
                source.error("CheckMax is true but max value is null and maxUseCurrentDate is false, cannot perform max validation")
                errorList += "CheckMax is true but max value is null and maxUseCurrentDate is false, cannot perform max validation"
                canContinueValidation = false
            }

            // Both bounds are inclusive: a date equal to the minimum or maximum passes. Any
            // recorded configuration problem skips both checks, so a scheme whose minimum is after
            // its maximum accepts every non-null date.
            if (minDateValueToUse != null && canContinueValidation && currentValue < minDateValueToUse) {
                throw Exceptions.formItemValidationException("La fecha debe ser mayor o igual a ${LocalDateUtils.formatDate(minDateValueToUse)}")
            }
            if (maxDateValueToUse != null && canContinueValidation && currentValue > maxDateValueToUse) {
                throw Exceptions.formItemValidationException("La fecha debe ser menor o igual a ${LocalDateUtils.formatDate(maxDateValueToUse)}")
            }
        } finally {
            // Assigned on every path, including a thrown validation exception, so
            // configurationErrors always reflects the latest visible run.
            configurationErrors = errorList
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return formScheme.isVisibleExpression
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(listOf(), Results.createInstanceNoJavascriptEvaluation((formScheme as DateScheme).isVisible, logSource))
    }

    /**
     * Until a value has been assigned, each call refills the date: today when useCurrentDate or
     * defaultValueUseCurrentDate is set, otherwise the scheme's defaultValue, or today when that
     * is null. The item therefore always holds a date after this runs, and a default based on
     * today is refreshed on every evaluation.
     */
    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val source = logSource.createLogSource(logSourceName)
        source.debug("setExpressionResult for FormId : $debugId")
        super.setExpressionResult(evaluateResult, source)
        if (!valueAssigned) {
            if ((formScheme as DateScheme).useCurrentDate) {
                _value = LocalDateUtils.now()
            } else if (formScheme.defaultValueUseCurrentDate) {
                _value = LocalDateUtils.now()
            } else {
                _value = formScheme.defaultValue ?: LocalDateUtils.now()
            }
        }
    }

    /**
     * A visible item without a date shows "NA"; an item that is not evaluated as visible defers to
     * the next item in the chain.
     */
    override val legendForRepeater: String
        get() {
            var legend = "Pendiente.."
            if (isVisibleEvaluated == true) {
                try {
                    legend = value?.let { LocalDateUtils.formatDate(it) } ?: "NA"
                } catch (e: Throwable) {
                    //Irrelevante
                }
            } else {
                return next?.legendForRepeater ?: "No hay items visibles"
            }
            return legend
        }

    /**
     * Recomputed on each read. It is null when checkMin is off, today when minUseCurrentDate is
     * set, and otherwise minValue, which may itself be null.
     */
    val minDate: LocalDate?
        get() = if ((formScheme as DateScheme).checkMin) {
            formScheme.run {
                if (minUseCurrentDate) {
                    LocalDateUtils.now()
                } else {
                    minValue
                }
            }
        } else {
            null
        }
    /**
     * Mirrors minDate, using checkMax, maxUseCurrentDate and maxValue.
     */
    val maxDate: LocalDate?
        get() = if ((formScheme as DateScheme).checkMax) {
            formScheme.run {
                if (maxUseCurrentDate) {
                    LocalDateUtils.now()
                } else {
                    maxValue
                }
            }
        } else {
            null
        }

    override fun includeValueIfNotVisible(): Boolean = false

}
