package com.ixlatix.sincap.viewmodels.forms.adapters.canvasformitem

import android.graphics.Bitmap
import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.models.CanvasFormItem
import com.ixlatix.sincap.forms.models.FormItemBase
import com.ixlatix.sincap.forms.models.values.CanvasValue
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapter

/***
 * The adapter to convert a base64 string into a Bitmap
 */
class CanvasFormItemAdapter(private val canvasFormItem: CanvasFormItem,
                            private val logSourceFactory: ILogSourceFactory)
    : FormItemBase(canvasFormItem.uniqueId, canvasFormItem.formScheme), IFormItemAdapter {

    override val logSourceName: String = javaClass.simpleName

    /**
     * Decoded again on every read. Null when the adaptee holds no value or decoding fails.
     */
    override val value : Bitmap?
        get() {
            val logSource = logSourceFactory.createLogSource(logSourceName)
            canvasFormItem.value?.let { base64String ->
                try {
                    // Remove the "data:image/png;base64," prefix if present
                    val base64Data = if (base64String.startsWith("data:image/png;base64,")) {
                        // setValue writes this same prefix, so values stored here read back
                        // correctly.
                        base64String.substringAfter("data:image/png;base64,")
                    } else {
                        // Values without the prefix are decoded whole.
                        base64String
                    }

                    // Decode the base64 string into a Bitmap
                    val decodedBytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT)
                    // decodeByteArray returns null instead of throwing when the bytes are not an
                    // image.
                    return android.graphics.BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                } catch (e: Exception) {
                    // Invalid base64 makes decode throw. The error is logged and the getter
                    // returns null.
                    logSource.error("Failed to convert base64 string to bitmap", e)
                }
            }
            return null
        }

    /**
     * Just act as a proxy between the adaptee and the viewmodel, just in the case of needing apply
     * control over the value.
     */
    override val adaptee : CanvasFormItem
        get() = canvasFormItem

    /**
     * Set a new value into our item.
     *
     * @param newValue - An [IFormValue] with the new value.
     * @param logSource - the ilog source to work with
     * @param progressCallback - Optional callback to inform to the UI about the evolution
     *                           of the current operation
     */
    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val internalLogSource = logSource.createLogSource(logSourceName)
        // A wrong value type is logged and thrown before anything reaches the adaptee, so its
        // value stays unchanged.
        val adaptedValue = newValue as? CanvasAdaptedValue
            ?: throw Exceptions.expectedCanvasAdaptedValue(newValue).also {
                internalLogSource.error("Error while trying to assign value", it)
            }
        val base64String = adaptedValue.image.let { image ->
            try {
                val outputStream = java.io.ByteArrayOutputStream()
                // PNG is lossless, so the quality argument has no effect. The format matches the
                // prefix added below.
                image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                // NO_WRAP keeps the encoded text on one line, with no line breaks in the stored
                // string.
                val imageBytes = outputStream.toByteArray()
                "data:image/png;base64," + android.util.Base64.encodeToString(imageBytes, android.util.Base64.NO_WRAP)
            } catch (e: Exception) {
                // On failure the adaptee still receives a CanvasValue, holding an empty string.
                internalLogSource.error("Failed to convert bitmap to base64 string", e)
                ""
            }
        }
        // Progress is reported before the adaptee stores the value.
        progressCallback?.invoke("Guardando valor de referencia")
        canvasFormItem.setValue(CanvasValue(base64String), internalLogSource, progressCallback)
    }

    /**
     * Just move the task to its adaptee.
     *
     * @param logSource - The log source to work with
     */
    override fun validate(logSource: ILogSource) = canvasFormItem.validate(logSource)

    /**
     * Just call to the provided adaptee.
     */
    override fun toStorable(): IFormItemStorable = canvasFormItem.toStorable()

    /**
     * Just call to the provided adaptee.
     */
    override fun requireJavascriptExpressionEvaluation(): Boolean = canvasFormItem.requireJavascriptExpressionEvaluation()

    /**
     * Just call to the our adaptee.
     */
    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult = canvasFormItem.generateEvaluationResultToUse(logSource)

    /**
     * Just call to the provided adaptee.
     */
    override val legendForRepeater: String get() = canvasFormItem.legendForRepeater
}
