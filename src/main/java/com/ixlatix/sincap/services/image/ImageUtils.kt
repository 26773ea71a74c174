package com.ixlatix.sincap.services.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import com.ixlatix.sincap.common.AppGlobalData
import java.io.ByteArrayOutputStream
import java.security.MessageDigest

object ImageUtils {

    /**
     * Encodes the bitmap in AppGlobalData.imageFormat at quality 100.
     */
    fun compressImageToByteArray(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(AppGlobalData.imageFormat, 100, outputStream)
        return outputStream.toByteArray()
    }

    /**
     * MD5 of the bytes as 32 lowercase hex digits.
     */
    fun calculateMD5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Null when the bytes cannot be decoded.
     */
    fun byteArrayToBitmap(bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Turns the bitmap upright following the EXIF orientation of the image at uri. Without EXIF
     * data the bitmap is returned unchanged.
     */
    fun correctImageOrientation(context: Context, bitmap: Bitmap, uri: Uri): Bitmap {
        val orientation = context.contentResolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(270f); matrix.postScale(-1f, 1f) }
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * A camera capture stores its rotation in the EXIF data of the file at uri, like a gallery
     * image.
     */
    fun correctCameraImageOrientation(context: Context, bitmap: Bitmap, uri: Uri): Bitmap =
        correctImageOrientation(context, bitmap, uri)
}
