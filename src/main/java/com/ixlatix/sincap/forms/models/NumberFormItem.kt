/*
 * Holds a numeric form field as a BigDecimal, rounded to the scheme's decimals, together with
 * minimum, maximum and default values taken from expression evaluation. The init block uses a
 * static default when the scheme supplies one and marks it as assigned. Otherwise the value stays
 * zero until setExpressionResult supplies an evaluated default. setValue records user input, and
 * validate checks the stored value against the evaluated bounds. toStorable snapshots all of this
 * state. When no JavaScript evaluation is needed, generateEvaluationResultToUse builds the same
 * kind of result from the scheme's static values, so setExpressionResult handles both cases.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.NumberValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.NumberFormStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.BigDecimalUtils

import java.math.BigDecimal
import java.math.RoundingMode

class NumberFormItem(uniqueId: String, formScheme: NumberScheme) : FormItemBase(uniqueId, formScheme) {
    /**
     * Names the child log sources created in setValue and setExpressionResult.
     */
    override val logSourceName: String = NumberFormItem::class.java.simpleName

    /**
     * Always assigned in init, and rounded only when set through setValue or setExpressionResult.
     */
    private var _value: BigDecimal
    /**
     * These three stay null until setExpressionResult runs, so validate skips a bound that has not
     * yet been evaluated.
     */
    private var minValueEvaluated: BigDecimal? = null
    private var defaultValueEvaluated: BigDecimal? = null
    private var maxValueEvaluated: BigDecimal? = null

    init {
        // Setting valueAssigned here stops setExpressionResult from later replacing this static
        // default with the evaluated one.
        if(formScheme.defaultValueExpression.not() && formScheme.defaultValue is BigDecimal){
            _value = formScheme.defaultValue
            valueAssigned = true
        }else{
            _value = BigDecimalUtils.create(0)
        }

    }

    fun getMinValueEvaluated(): BigDecimal? {
        return minValueEvaluated
    }

    fun getDefaultValueEvaluated(): BigDecimal? {
        return defaultValueEvaluated
    }

    fun getMaxValueEvaluated(): BigDecimal? {
        return maxValueEvaluated
    }

    override val value: BigDecimal get() {
        // A hidden item reports zero, but _value is kept and is still what toStorable and
        // valueForSync use.
        if(isVisible.not()) return BigDecimalUtils.create(0)
        return _value
    }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val logSource = logSource.createLogSource(logSourceName)
        if(newValue is NumberValue){
            logSource.debug("AdvancedNumberFieldWithCache ${formScheme.name} se recibio set value")
            valueAssigned = true
            // HALF_UP rounding to the scheme's decimals: with 2 decimals, 3.145 becomes 3.15 and
            // 3.144 becomes 3.14.
            _value = newValue.newValue.setScale((this.formScheme as NumberScheme).decimals, RoundingMode.HALF_UP)
        }else{
            // Any other value type is logged and rethrown, leaving _value and valueAssigned
            // unchanged.
            val exception = Exceptions.expectedNumberValue(newValue)
            logSource.error("Error while trying to assign value", exception)
            throw exception
        }
    }

    /**
     * Hidden items are never checked. Because configurationErrors is assigned in the finally
     * block, it is reset whether or not a bound check throws.
     */
    override fun validate(logSource: ILogSource) {
        if(isVisible.not()) return
        val errors = mutableListOf<String>()

        try {
            val min = this.minValueEvaluated
            val max = this.maxValueEvaluated

            // The comparisons use BigDecimal ordering, and both bounds are inclusive: with min 10,
            // the value 10 passes and 9.5 throws.
            if(min != null && _value < min){
                throw Exceptions.formItemValidationException("El valor debe ser mayor a $min valor actual $_value")
            }
            if(max != null && this._value > max){
                throw Exceptions.formItemValidationException("El valor debe ser menor a $max valor actual $_value")
            }
        } finally {
            this.configurationErrors = errors
        }
    }

    override fun toStorable(): IFormItemStorable {
        return NumberFormStorable(
            uniqueId = this.uniqueId,
            formScheme = this.formScheme,
            value = this._value,
            valueAssigned = this.valueAssigned,
            isVisibleEvaluated = this.isVisibleEvaluated,
            minValueEvaluated = this.minValueEvaluated,
            maxValueEvaluated = this.maxValueEvaluated,
            defaultValueEvaluated = this.defaultValueEvaluated,
            expressionResultErrors = this.expressionResultErrors,
            configurationErrors = this.configurationErrors

        )
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        // Needs JavaScript evaluation as soon as any one of the four flags is set. The first cast
        // smart-casts formScheme for the remaining checks.
        return (formScheme as NumberScheme).isVisibleExpression || formScheme.defaultValueExpression || formScheme.minValueExpression || formScheme.maxValueExpression
    }

    /**
     * Reads value, not _value, so a hidden item shows "0".
     */
    override val legendForRepeater: String get() {
        return try {
            this.value.toString()
        } catch(ex: Throwable){
            "Pendiente.."
        }
    }

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        return EvaluateResult(
            errors = emptyList(),
            results = Results.createInstanceNoJavascriptEvaluation(
                isVisible = (formScheme as NumberScheme).isVisible,
                numberMinValue = formScheme.minValue,
                numberMaxValue = formScheme.maxValue,
                numberDefaultValue = formScheme.defaultValue,
                logSource = logSource
                )
            )
    }

    /**
     * The evaluated result must carry all three numbers; a null one throws NullPointerException
     * after the base class has already applied the result.
     */
    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource){
        val logSource = logSource.createLogSource(logSourceName)
        logSource.debug("setExpressionResult for FormId : ${uniqueId}")
        super.setExpressionResult(evaluateResult, logSource)
        minValueEvaluated = evaluateResult.results.numberMinValue!!
        maxValueEvaluated = evaluateResult.results.numberMaxValue!!
        defaultValueEvaluated = evaluateResult.results.numberDefaultValue!!
        logSource.debug("AdvancedNumberFieldWithCache ${formScheme.name} se recibio setExpression result")
        // Only an item without an assigned value takes the evaluated default: with 0 decimals, a
        // default of 4.6 stores 5.
        if(valueAssigned.not()){
            logSource.debug("AdvancedNumberFieldWithCache ${formScheme.name} actualizando valor default a ${defaultValueEvaluated!!}")
            this._value = defaultValueEvaluated!!.setScale((formScheme as NumberScheme).decimals, RoundingMode.HALF_UP)
        }
    }

    override val valueForParser: Any? get() {
        // Hidden items give the parser null, while valueForSync always sends the stored value.
        // The conversion to Double can lose BigDecimal precision.
        if(this.isVisible.not()) return null
        return this._value.toDouble()
    }

    /**
     * Unlike value and valueForParser, this ignores visibility and always sends the stored number
     * as a Double.
     */
    override val valueForSync: Double get() {
        return this._value.toDouble()
    }

    override fun includeValueIfNotVisible(): Boolean {
        return false
    }

}
