/*
 * Adapts an ImageFormItem to the form view model: the item stores a reference (id, byte length and
 * MD5), while the bitmap itself is kept in the image repository. Reading the value loads the
 * bitmap back through the repository. Setting it compresses the incoming bitmap under the smaller
 * of the system and scheme size limits, saves it under the item and enclosing form ids, and only
 * then records the reference on the item. Validation, storage conversion, script evaluation and
 * the repeater legend forward to the wrapped item.
 */
package com.ixlatix.sincap.viewmodels.forms.adapters.imageformitem

import android.graphics.Bitmap
import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.forms.models.FormItemBase
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.ImageFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.ImageValue
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.services.image.ImageUtils
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapter
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import kotlin.math.sqrt
import kotlinx.coroutines.runBlocking

class ImageFormItemAdapter(
    private val imageFormItem: ImageFormItem,
    private val imageFormRepository: IImageFormRepository,
    private val maxPhotoSize: Int,
    private val logSourceFactory: ILogSourceFactory
) : FormItemBase(imageFormItem.uniqueId, imageFormItem.formScheme), IFormItemAdapter {
    override val logSourceName: String = this::class.java.simpleName

    override val adaptee: IFormItem
        get() = imageFormItem

    override val value: Bitmap?
        get() {
            val logSource = logSourceFactory.createLogSource(this.logSourceName)

            // With no stored reference the getter returns null and the repository is not queried.
            val referenceImage = imageFormItem.value ?: return null

            // runBlocking blocks the calling thread until loadImage returns, so every read of this
            // property waits for the repository load.
            return runBlocking {
                imageFormRepository.loadImage(referenceImage.file, logSource)
            }
        }

    override fun setValue(newValue: IFormValue, logSource: ILogSource, progressCallback: (String) -> Unit) {
        val currentLogSource = logSource.createLogSource(this.logSourceName)

        currentLogSource.debug("Setting a new value")
        if (newValue !is ImageAdaptedValue) {
            throw InvalidClassException(
                "Expected ImageAdaptedValue, received ${newValue.javaClass.name}"
            )
        }

        val uniqueId = imageFormItem.uniqueId
        val parentForm = getParentForm()
        val image = newValue.image
        // Sizes are configured in megabytes
        val systemConfigurationSize = maxPhotoSize * 1048576
        // Example: maxPhotoSize 3 and no evaluated scheme limit give 3145728 system bytes and a
        // default 5 MB, which is 5242880 bytes, so maxSize becomes 3145728.
        val schemeConfigurationSize = (imageFormItem.maxSizeEvaluated ?: 5) * 1048576
        val maxSize = systemConfigurationSize.coerceAtMost(schemeConfigurationSize)

        currentLogSource.information("Max image size $maxSize, from coerceAtMost systemConfiguration $systemConfigurationSize and scheme $schemeConfigurationSize")
        progressCallback?.invoke("Ajustando tamaño de la imagen")
        currentLogSource.debug("Get Compressed image")
        val compressedImage = getCompressedImage(image, maxSize, currentLogSource)

        progressCallback?.invoke("Guardando imagen")
        // If saveImage throws, the item's reference value is left unchanged because setValue below
        // is never reached.
        runBlocking {
            imageFormRepository.saveImage(uniqueId, parentForm.uniqueId, compressedImage, currentLogSource)
        }

        // Size and MD5 come from ImageUtils' encoding of the compressed bitmap, giving the
        // reference a length and checksum for that image.
        val imageArray = ImageUtils.compressImageToByteArray(compressedImage)
        val imageMD5 = ImageUtils.calculateMD5(imageArray)

        progressCallback?.invoke("Guardando valor de referencia")
        imageFormItem.setValue(
            ImageValue(
                uniqueId,
                imageArray.size,
                imageMD5
            ), currentLogSource, progressCallback
        )
    }

    // Walks up the navigation tree to the enclosing form
    private fun getParentForm(): FormModel {
        // Follows parent links until a FormModel is reached; the image is filed under that form's
        // uniqueId.
        var currentNavigationItem = imageFormItem.parent

        while (currentNavigationItem !is FormModel && currentNavigationItem != null) {
            currentNavigationItem = currentNavigationItem.parent
        }

        return currentNavigationItem as FormModel
    }

    override fun validate(logSource: ILogSource) {
        imageFormItem.validate(logSource)
    }

    override fun toStorable(): IFormItemStorable = imageFormItem.toStorable()

    /**
     * Returns a bitmap whose encoding in AppGlobalData.imageFormat at quality 100 fits
     * maxSizeInBytes when shrinking allows it, and records on the item whether the limit was met.
     */
    private fun getCompressedImage(bitmap: Bitmap, maxSizeInBytes: Int, logger: ILogSource): Bitmap {
        logger.information("Converting input bitmap to ${AppGlobalData.imageFormat}  format first")
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(AppGlobalData.imageFormat, 100, outputStream)
        var byteArray = outputStream.toByteArray()
        // Decoding the encoded bytes makes later passes start from the converted image; if
        // decoding yields null, the original bitmap is used.
        var resizedBitmap = ImageUtils.byteArrayToBitmap(byteArray) ?: bitmap
        logger.debug("Initial conversion to ${AppGlobalData.imageFormat} format done")

        var totalCount = 0
        if (byteArray.size > maxSizeInBytes) {
            do {
                logger.information("Resizing iteration $totalCount")
                val resizeStream = ByteArrayOutputStream()
                // Quality stays at 100 on every pass, so size is reduced only by shrinking the
                // pixel dimensions.
                resizedBitmap.compress(AppGlobalData.imageFormat, 100, resizeStream)
                logger.debug("Converted to ${AppGlobalData.imageFormat} ")

                byteArray = resizeStream.toByteArray()
                logger.debug("Got Byte array")

                logger.information("Image size ${byteArray.size} max $maxSizeInBytes, resize need it ${byteArray.size > maxSizeInBytes} ")
                if (byteArray.size > maxSizeInBytes) {
                    logger.information("Image too large ${byteArray.size} max $maxSizeInBytes, resizing")
                    // Scale both sides by the square root of the size ratio, shrinking by at least 10%
                    val scaleFactor = sqrt(maxSizeInBytes.toDouble() / byteArray.size).coerceAtMost(0.9)
                    val newWidth = (resizedBitmap.width * scaleFactor).toInt().coerceAtLeast(1)
                    val newHeight = (resizedBitmap.height * scaleFactor).toInt().coerceAtLeast(1)

                    logger.debug("Scaling to width $newWidth height $newHeight")
                    resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, newWidth, newHeight, true)
                    logger.debug("Resized , bytes ${resizedBitmap.byteCount}")
                }
                // The loop stops once the encoding fits, a side reaches 1 pixel, or totalCount
                // passes 10, so at most 11 passes run; a rescale is measured only on the following
                // pass.
                totalCount++
            } while (byteArray.size > maxSizeInBytes && resizedBitmap.width > 1 && resizedBitmap.height > 1 && totalCount <= 10)
        } else {
            logger.debug("Initial ${AppGlobalData.imageFormat}  size is within limits, no resizing needed")
        }

        logger.debug("Resize iteration done")


        // byteArray holds the last measured encoding; when it still exceeds the limit the item
        // gets a processing error, but the bitmap is still returned and then saved by setValue.
        if (byteArray.size > maxSizeInBytes) {
            imageFormItem.setProcessingError("Cannot compress image below the required size, using with know limited size as ${byteArray.size}")
            logger.warning("Image for uniqueId: ${this.imageFormItem.uniqueId} exceeds the size limit current size ${byteArray.size} expected limit $maxSizeInBytes, we try to resize $totalCount times.")
        } else {
            // An empty list clears any error left on the item by an earlier oversized image.
            imageFormItem.setProcessingError(emptyList())
        }

        return resizedBitmap
    }

    override fun requireJavascriptExpressionEvaluation(): Boolean = imageFormItem.requireJavascriptExpressionEvaluation()

    override fun generateEvaluationResultToUse(logSource: ILogSource): EvaluateResult = imageFormItem.generateEvaluationResultToUse(logSource)

    override val legendForRepeater: String
        get() = imageFormItem.legendForRepeater
}
