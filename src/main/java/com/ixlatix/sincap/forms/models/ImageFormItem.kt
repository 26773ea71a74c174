/*
 * Holds a single image for a form field and checks it on validation. setValue accepts only an
 * ImageValue. setExpressionResult runs the base-class handling, then takes the maximum size from
 * the results and records a configuration error when the scheme turns off both camera and gallery.
 * Those results come from a JavaScript evaluation when requireJavascriptExpressionEvaluation is
 * true; otherwise generateEvaluationResultToUse builds them from the scheme's fixed values.
 * toStorable and valueForSync turn the current state into the storable and sync shapes.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.ImageScheme
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.ImageValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.forms.storables.ImageFormStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.ILogSource

class ImageFormItem(uniqueId: String, formScheme: IFormItemScheme) : FormItemBase(uniqueId, formScheme) {

    /**
     * Read-only view of maxSize, which stays null until setExpressionResult has run.
     */
    val maxSizeEvaluated: Int?
        get() {
            return maxSize
        }

    private var _value: ImageValue? = null
    override val logSourceName: String = this.javaClass.simpleName
    private var maxSize: Int? = null

    override val value: ImageValue? get() {
        return this._value
    }

    /**
     * Only an ImageValue is stored, and storing it also marks the item as assigned; any other
     * value type is logged and then thrown.
     */
    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (progressChange: String) -> Unit) {
        val mainLogSource = logSource.createLogSource(logSourceName)
        if (newValue is ImageValue) {
            this._value = newValue
            valueAssigned = true
        } else {
            val e = Exceptions.expectedImageValue(newValue)
            mainLogSource.error("Error while trying to assign value", e)
            throw  e
        }
    }

    override fun toStorable(): IFormItemStorable {
        return ImageFormStorable(
            uniqueId,
            formScheme,
            this._value,
            this.valueAssigned,
            this.maxSize,
            isVisibleEvaluated,
            processingErrors,
            expressionResultErrors,
            configurationErrors
        )
    }

    override fun setExpressionResult(evaluateResult: EvaluateResult, logSource: ILogSource) {
        val mainLogSource = logSource.createLogSource(logSourceName)
        mainLogSource.debug("setExpressionResult for FormId : ${this.debugId}")
        // The base class handles the shared result fields first; the image-specific fields are
        // applied after it.
        super.setExpressionResult(evaluateResult, mainLogSource)
        // The non-null assertion means the results must carry imageMaxSize; if they don't, a
        // NullPointerException is thrown after the base handling has already run.
        maxSize = evaluateResult.results.imageMaxSize!!

        val imageScheme = formScheme as ImageScheme
        // The comparison with false means a null flag does not count as disabled.
        if (imageScheme.allowCamera == false && imageScheme.allowGallery == false) {
            configurationErrors = listOf("Both camera and gallery are disable, will use camera as default configuration")
        }
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean {
        val imageScheme = formScheme as ImageScheme

        // JavaScript is needed when either visibility or the maximum size is given as an
        // expression.
        return imageScheme.isVisibleExpression || imageScheme.maxSizeExpression
    }

    /**
     * Builds an error-free result from the scheme's fixed isVisible and maxSize, in the same shape
     * the JavaScript evaluation returns.
     */
    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult {
        val imageScheme = formScheme as ImageScheme
        return EvaluateResult(
            errors = listOf(),
            results = Results.createInstanceNoJavascriptEvaluation(
                isVisible = imageScheme.isVisible, logSource, imageMaxSize = imageScheme.maxSize
            )
        )
    }

    override fun validate(logSource: ILogSource) {
        if (this.isVisible == false) {
            //Skip validation
            return
        }

        // A visible item is valid only once an image has been stored; a hidden item returns early
        // above without this check.
        if (this._value == null){
            throw Exceptions.formItemValidationException("Se debe tomar o seleccionar una foto")
        }
    }

    override val legendForRepeater: String get() {
        return "Image"
    }

    /**
     * Replaces the existing processing errors rather than adding to them.
     */
    fun setProcessingError(errors: List<String>) {
        processingErrors.clear()
        processingErrors.addAll(errors)
    }

    fun setProcessingError(error: String) {
        processingErrors.clear()
        processingErrors.add(error)
    }

    /**
     * Sync sends the image's file, length and hash as a map, or null when no image is stored.
     */
    override val valueForSync: Any?
        get() {
            val image = this._value
            if (image != null) {
                return mapOf(
                    "file" to image.file,
                    "filelength" to image.fileLength,
                    "hash" to image.hash
                )
            } else {
                return null
            }
        }

    /**
     * Visible items give a fixed placeholder string rather than the image data.
     */
    override val valueForParser: Any?
        get() {
            return if (isVisible) {
                "Imaage"
            } else {
                //If the field is not visible we send null
                null
            }
        }

    /**
     * Returns false, whereas InventariosFormItem returns true.
     */
    override fun includeValueIfNotVisible(): Boolean = false
}
