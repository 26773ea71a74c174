package com.ixlatix.sincap.repositories.imagesforms

import android.graphics.Bitmap

/**
 * Only PNG maps to "png"; every other format, WEBP included, gets "jpg".
 */
internal fun Bitmap.CompressFormat.getExtension(): String {
    return when (this) {
        Bitmap.CompressFormat.PNG -> "png"
        else -> "jpg"
    }
}
