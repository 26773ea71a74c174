/*
 * Contract for keeping form images as bitmaps under string keys. It covers loading them, uploading
 * a form's unsynchronized images and deleting all of a form's images, with progress text sent
 * through a callback.
 */
package com.ixlatix.sincap.repositories.imagesforms

import android.graphics.Bitmap

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * saveImage takes a non-null formId, as every stored ImageStatusStorable requires one.
 */
interface IImageFormRepository : IStateControlledObject {
    suspend fun saveImage(key: String, formId: String, image: Bitmap, logSource: ILogSource)
    suspend fun loadImage(key: String, logSource: ILogSource): Bitmap
    suspend fun sincronizarImages(formId: String, progressCallback: (String) -> Unit, logSource: ILogSource)
    suspend fun deleteImagesByFormId(formId: String, progressCallback: (String) -> Unit, logSource: ILogSource)
}
