/*
 * Models a time-of-day form field with optional minimum and maximum bounds, each of which can be a
 * fixed time or the current time. Only visibility can be a JavaScript expression; without one,
 * generateEvaluationResultToUse supplies the scheme's literal visibility. setExpressionResult
 * fills in a default time for unassigned items. validate checks the value against minTime and
 * maxTime, and records configuration problems in configurationErrors instead of throwing for them.
 * Hidden items skip validation and report null for parsing and sync.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.TimeScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.TimeValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.TimeFormStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.localtime.LocalTimeUtils

import java.time.LocalTime
import java.util.ArrayList

/**
 * The optional initial value may be replaced by setExpressionResult while the item is still
 * unassigned.
 */
class TimeFormItem constructor(uniqueId: String, formScheme: IFormItemScheme, value: LocalTime? = null) : FormItemBase(uniqueId, formScheme){

    override var value: LocalTime? = value
        private set

    override val logSourceName: String
        get() = javaClass.simpleName

    /**
     * Returns the stored time, or otherwise the current time, which it also stores so later reads
     * see the same time; it leaves valueAssigned unchanged.
     */
    fun getValueAndSetDefaultIfNeedIt(): LocalTime? {
        var result = value
        if (result == null) {
            result = LocalTimeUtils.now()
        }
        if (value == null) {
            value = result
        }
        return result
    }

    override val valueForParser: Any? get() {
        return if (!isVisible) null else value?.let { LocalTimeUtils.formatTime(it) }
    }

    override val valueForSync: Any? get() {
        // includeValueIfNotVisible returns false in this class, so a hidden item always syncs
        // null.
        return if (!isVisible && !includeValueIfNotVisible()) null else value?.let { LocalTimeUtils.formatTimeForSync(it) }
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val log = logSource.createLogSource(logSourceName)
        if (newValue !is TimeValue) {
            val e = Exceptions.expectedTimeValue(newValue)
            log.error("Error while trying to assign value", e)
            throw e
        }
        valueAssigned = true
        value = newValue.newValue
    }

    override fun toStorable(): IFormItemStorable {
        return TimeFormStorable(uniqueId, formScheme, value, valueAssigned, isVisibleEvaluated, expressionResultErrors, configurationErrors)
    }

    override fun includeValueIfNotVisible(): Boolean {
        return false
    }

    override fun validate(logSource: ILogSource) {
        if (!isVisible)
            return
        val result = ArrayList<String>()
        val currentValue = value ?: throw Exceptions.formItemValidationException("La hora no puede ser nula")
        val minValue = minTime
        val maxValue = maxTime
        // Limits are only checked when the configuration is consistent
        var canPerformValidations = true
        // For example, a minimum of 18:00 with a maximum of 08:00 disables both limit checks and
        // records an error instead of rejecting the value.
        if (minValue != null && maxValue != null) {
            val canCompareLimits = minValue <= maxValue
            if (!canCompareLimits) {
                logSource.error("La configuración es incorrecta: la hora mínima es mayor que la hora máxima, no se puedes validar limites")
                result.add("La configuración es incorrecta: la hora mínima es mayor que la hora máxima, no se puedes validar limites")
                canPerformValidations = false
            }
        }
        // As minTime is computed, checkMin with a null minimum happens only when minUseCurrentTime
        // is false and no fixed minimum is set.
        if ((formScheme as TimeScheme).checkMin && minValue == null) {
            canPerformValidations = false
            logSource.warning("CheckMin is true but min value is null and minUseCurrentTime is false, cannot perform a min validation")
            result.add("CheckMin is true but min value is null and minUseCurrentTime is false, cannot perform a min validation")
        }
        if (formScheme.checkMax && maxValue == null) {
            canPerformValidations = false
            logSource.warning("CheckMax is true but max value is null and minUseCurrentTime is false, cannot perform a max validation")
            result.add("CheckMax is true but max value is null and minUseCurrentTime is false, cannot perform a max validation")
        }
        // Both bounds are inclusive: a minimum of 09:00 accepts 09:00 and rejects 08:59.
        if (minValue != null && canPerformValidations && currentValue < minValue) {
            throw Exceptions.formItemValidationException("La hora debe ser mayor o igual a ${LocalTimeUtils.formatTime(minValue)}")
        }
        if (maxValue != null && canPerformValidations && currentValue > maxValue) {
            throw Exceptions.formItemValidationException("La hora debe ser menor o igual a ${LocalTimeUtils.formatTime(maxValue)}")
        }
        // The list is replaced only when validation completes; a bounds failure throws first and
        // leaves the previous list in place.
        configurationErrors = result
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return formScheme.isVisibleExpression
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        formScheme as TimeScheme
        return EvaluateResult(emptyList(), Results.createInstanceNoJavascriptEvaluation(
            formScheme.isVisible, logSource
        ))
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        log.debug("setExpressionResult for FormId : ${debugId}")
        super.setExpressionResult(evaluateResult, log)
        val formScheme = this.formScheme as TimeScheme
        // A fixed defaultValue wins over the current time because it is assigned second.
        // valueAssigned becomes true even when neither default applies, so later evaluations never
        // apply a default.
        if (!valueAssigned) {
            if (formScheme.defaultValueUseCurrentTime || formScheme.useCurrentTime) {
                value = LocalTimeUtils.getCurrentTimeWithZeroSeconds()
            }
            if (formScheme.defaultValue != null) {
                value = formScheme.defaultValue
            }
            valueAssigned = true
        }
    }

    override val legendForRepeater: String get() {
        var result: String? = null
        if (isVisibleEvaluated == true) {
            try {
                // A missing value shows as "NA" rather than falling through to the next item.
                result = value?.let { LocalTimeUtils.formatTime(it) } ?: "NA"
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

    /**
     * Recomputed on every read, so a current-time minimum moves with the clock; when
     * minUseCurrentTime is set it takes precedence over a fixed minValue, and the bound is null
     * whenever checkMin is false.
     */
    val minTime: LocalTime?
        get() {
            val formScheme = formScheme as TimeScheme
            if (formScheme.checkMin) {
                if (formScheme.minUseCurrentTime) {
                    return LocalTimeUtils.getCurrentTimeWithZeroSeconds()
                }
                if (formScheme.minValue != null) {
                    return formScheme.minValue
                }
            }
            return null
        }

    /**
     * Mirrors minTime: the current time takes precedence over a fixed maxValue, and the bound is
     * null whenever checkMax is false.
     */
    val maxTime: LocalTime?
        get() {
            val formScheme = formScheme as TimeScheme
            if (formScheme.checkMax) {
                if (formScheme.maxUseCurrentTime) {
                    return LocalTimeUtils.getCurrentTimeWithZeroSeconds()
                }
                if (formScheme.maxValue != null) {
                    return formScheme.maxValue
                }
            }
            return null
        }

}
