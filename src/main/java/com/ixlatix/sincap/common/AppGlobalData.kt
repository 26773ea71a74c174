/*
 * Process-wide singleton holding the JPEG compression format and a mutable user name that starts
 * out empty.
 */
package com.ixlatix.sincap.common

import android.graphics.Bitmap

object AppGlobalData {
    val imageFormat = Bitmap.CompressFormat.JPEG
    var userName: String = ""
}
