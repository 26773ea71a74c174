package com.ixlatix.sincap.repositories.imagesforms

import android.graphics.Bitmap

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * saveImage takes a nullable formId, but every stored ImageStatusStorable requires a non-null
 * formId.
 */
interface IImageFormRepository : IStateControlledObject {
    suspend fun saveImage(key: String, formId: String?, image: Bitmap, logSource: ILogSource)
    suspend fun loadImage(key: String, logSource: ILogSource): Bitmap
    suspend fun sincronizarImages(formId: String, progressCallback: (String) -> Unit, logSource: ILogSource)
    suspend fun deleteImagesByFormId(formId: String, progressCallback: (String) -> Unit, logSource: ILogSource)
}
