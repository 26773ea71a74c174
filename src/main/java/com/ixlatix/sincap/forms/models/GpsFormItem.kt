/*
 * Models a form field that holds a GPS location, which the user can set directly or which the
 * first expression evaluation can fill in. Its value is stored, synced and passed to the parser in
 * different shapes. While the item is visible, validation requires a value. Callers choosing
 * between JavaScript evaluation and the scheme's static visibility use
 * requireJavascriptExpressionEvaluation and generateEvaluationResultToUse, both read from the cast
 * GpsScheme.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.GpsScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.LocationValue
import com.ixlatix.sincap.forms.storables.GpsErrorStorable
import com.ixlatix.sincap.forms.storables.GpsFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class GpsFormItem(
    uniqueId: String,
    formScheme: IFormItemScheme
) : FormItemBase(uniqueId, formScheme) {
    /**
     * The runtime class name labels the child log sources that setValue and setExpressionResult
     * create.
     */
    override val logSourceName = this::class.java.simpleName

    /**
     * Only setValue and setExpressionResult change this, and both also set valueAssigned.
     */
    override var value : LocationItemValueObject? = null
        private set

    override val legendForRepeater: String
        get() = "GPS"

    /**
     * Accepts only a LocationValue; any other value is logged as an error and rethrown, leaving
     * value and valueAssigned unchanged.
     */
    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val logSourceToUse = logSource.createLogSource(logSourceName)
        if (newValue !is LocationValue) {
            val exception = Exceptions.expectedGpsValue(newValue)
            logSourceToUse.error("Error while trying to assign value", exception)
            throw exception
        }
        valueAssigned = true
        this.value = newValue.locationValue
    }

    override fun toStorable(): IFormItemStorable {
        return GpsFormStorable(
            this.uniqueId,
            this.formScheme,
            this.value?.toStorable(),
            valueAssigned,
            isVisibleEvaluated,
            this.expressionResultErrors,
            this.configurationErrors
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val logSourceToUse = logSource.createLogSource(logSourceName)
        logSourceToUse.debug("setExpressionResult for FormId : $debugId")
        super.setExpressionResult(evaluateResult,logSourceToUse)
        // The first evaluation made while nothing is assigned seeds the value with the evaluated
        // current location; a value set earlier by setValue is never overwritten by later
        // evaluations.
        if (!this.valueAssigned) {
            valueAssigned = true
            value = evaluateResult.currentLocation
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        return (formScheme as GpsScheme).isVisibleExpression
    }

    /**
     * Builds a result from the scheme's static isVisible flag with an empty list, so no JavaScript
     * runs for this item.
     */
    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(
            emptyList(),
            Results.createInstanceNoJavascriptEvaluation((formScheme as GpsScheme).isVisible, logSource)
        );
    }

    /**
     * Hidden items always pass, so a missing location only fails validation while visible.
     */
    override fun validate(logSource : ILogSource) {
        if (!isVisible) {
            return
        }

        if (value == null) {
            throw Exceptions.formItemValidationException("La geo-posición no puede ser nula")
        }
    }

    /**
     * Produces one of three map shapes: "coords" mapped to null when there is no value, "coords"
     * with the DTO for a real fix, or an "error" entry otherwise.
     */
    override val valueForSync: Any?
        get() {
            if (value == null) {
                return mutableMapOf<String, Any?>().apply { put("coords", null) }
            }
            if (value!!.isRealLocation) {
                return mutableMapOf<String, Any?>().apply { put("coords", value!!.toGpsUbicacionDto()) }
            }
            // Without a real location fix, an error is reported instead of coordinates
            return mutableMapOf<String, Any?>().apply {
                put("error", GpsErrorStorable(code = 100, message = "No se contaba con una posición real"))
            }
        }

    /**
     * Hidden items give the parser null even when a location is held.
     */
    override val valueForParser: Any?
        get() {
            if (!isVisible) {
                return null
            }

            return value
        }

    /**
     * Always true, so the synced value is kept even while the item is hidden.
     */
    override fun includeValueIfNotVisible() : Boolean {
        return true
    }
}
