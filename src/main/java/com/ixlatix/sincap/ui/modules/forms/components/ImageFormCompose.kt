/*
 * Renders an image form field where the user either takes a photo with the camera or picks one
 * from the gallery. The chosen image is decoded to a Bitmap, passed through an ImageUtils
 * orientation call, and sent to setValue inside UpdateFormItemContainer. For the camera path,
 * createImageUri first inserts a JPEG row into MediaStore and keeps its Uri in tempImageUri for
 * the camera to write into. deleteImageUri then removes that row after the bitmap is read, after a
 * failure, or after a cancel. The ImageScheme flags decide which buttons appear, and tapping the
 * current image swaps the whole field for PreviewCompose until that preview is tapped.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.forms.formsscheme.ImageScheme
import com.ixlatix.sincap.services.image.ImageUtils
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.PreviewCompose
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.viewmodels.forms.adapters.imageformitem.ImageAdaptedValue
import com.ixlatix.sincap.viewmodels.forms.adapters.imageformitem.ImageFormItemAdapter
import androidx.compose.foundation.layout.RowScope

/**
 * Holds the labels for the photo and gallery buttons as composable lambdas that run in a RowScope.
 */
object ComposableSingletonsImageFormComposeKt {

    internal val photoButtonText: @Composable RowScope.() -> Unit = {
        Text("Foto")
    }

    internal val galleryButtonText: @Composable RowScope.() -> Unit = {
        Text("Galería")
    }
}

@Composable
fun ImageFormCompose (
    imageFormItem: ImageFormItemAdapter,
    setValue: (value: UpdateFormItemContainer) -> Unit,
    e: Throwable?,
) {
    val context = LocalContext.current

    // Keeps the last exception thrown while decoding in either launcher callback, so it can be
    // shown under the field next to the error passed in from outside.
    var error: Throwable? by remember { mutableStateOf(null) }
    // Uses rememberSaveable because the camera runs in another activity, and this one can be
    // recreated before the result comes back. With plain remember the callback would see null, and
    // the inserted MediaStore row would be neither read nor deleted.
    var tempImageUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // When true, the field shows only the full preview of the current image instead of the title,
    // buttons and errors.
    var showPreview by remember { mutableStateOf(false) }

    // TakePicture writes the photo into the Uri it was launched with and reports only a Boolean,
    // so the callback has to read the image back from tempImageUri.
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->

        if (success && tempImageUri != null) {

            try {

                // The not-null assertion is covered by the null check in the enclosing condition.
                val rawBitmap: Bitmap = uriToBitmap(context, tempImageUri!!)

                val correctedBitmap = ImageUtils.correctCameraImageOrientation(context, rawBitmap, tempImageUri!!)

                // The row is deleted only after both calls that take the Uri have finished with
                // it.
                deleteImageUri(context, tempImageUri)

                // The arguments true and false have the same positional meaning as saveState =
                // true, isLiveControl = false in the other form fields.
                setValue(UpdateFormItemContainer(ImageAdaptedValue(correctedBitmap), true, false))

            } catch (e: Throwable){
                // The temporary row is deleted on failure as well, so a photo that fails to decode
                // does not leave an entry in MediaStore.
                error = e
                deleteImageUri(context, tempImageUri)
            }
        } else if (!success) {
            // A cancelled capture leaves behind the row inserted by createImageUri, so it is
            // removed here. If success is true but the Uri is null, there is nothing to read or
            // delete.
            deleteImageUri(context, tempImageUri)
        }
    }

    // Requires the form item to carry a scheme that is an ImageScheme. A null scheme or another
    // scheme type throws during composition.
    val options = imageFormItem.formScheme!!

    val allowCamera = (options as ImageScheme).allowCamera
    val allowGallery = options.allowGallery

    // When the scheme enables neither source, the camera button is still shown, so the field can
    // always be filled.
    val launchWithoutOptions = !allowCamera && !allowGallery

    // GetContent returns null when the picker is cancelled. Gallery Uris belong to other apps and
    // are never passed to deleteImageUri, unlike the camera Uri.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {

            try {

                val rawBitmap: Bitmap = uriToBitmap(context, uri)

                // Gallery images go through correctImageOrientation, while camera images use
                // correctCameraImageOrientation.
                val correctedBitmap = ImageUtils.correctImageOrientation(context, rawBitmap, uri)

                setValue(UpdateFormItemContainer(ImageAdaptedValue(correctedBitmap), true, false))

            } catch (e: Throwable){
                error = e
            }

        }
    }

    // The cast needs a non-null value. showPreview only becomes true from a click on the image,
    // and the image is drawn only when the value is not null.
    if (showPreview) {
        PreviewCompose(
            bitmap = imageFormItem.value as Bitmap,
            onClick = { showPreview = false }
        )
    } else {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            FormItemTitle(formItem = imageFormItem)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp, horizontal = 0.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Example: allowCamera false and allowGallery false shows only the camera button;
                // false and true shows only the gallery button.
                if (allowCamera || launchWithoutOptions) {
                    // Each press inserts a new MediaStore row. If the insert returns null, the
                    // camera is not launched.
                    Button(
                        onClick = {
                            tempImageUri = createImageUri(context)
                            tempImageUri?.let { uri ->
                                takePictureLauncher.launch(uri)
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp)
                            .fillMaxWidth()
                    ) {
                        Text("Cámara")
                    }
                }

                if (allowGallery) {
                    Button(
                        onClick = { galleryLauncher.launch("image/*") },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp)
                            .fillMaxWidth()
                    ) {
                        Text("Galería")
                    }
                }
            }

            // Mostrar la imagen si existe
            imageFormItem.value?.let { value ->
                Image(
                    bitmap = value.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .aspectRatio(1f)
                        .padding(10.dp)
                        .clickable(onClick = {
                            showPreview = true
                        })
                )
            }

            // The error passed in by the caller is shown with the second argument true; the local
            // decoding error is shown with the default.
            ErrorThrowable(e, true)
            ErrorThrowable(error)
        }
    }
}

// Función auxiliar para convertir Uri a Bitmap
fun uriToBitmap(context: Context, uri: Uri): Bitmap {
    // use closes the stream even when decoding throws. An error from openInputStream or
    // decodeStream reaches the launcher callbacks, which catch Throwable.
    return context.contentResolver.openInputStream(uri).use {
        BitmapFactory.decodeStream(it)
    }
}

// Función auxiliar para crear un Uri temporal para la cámara
fun createImageUri(context: Context): Uri? {
    val contentValues = ContentValues().apply {
        // The millisecond timestamp gives each capture its own display name, for example
        // temp_image_1700000000000.jpg.
        put(MediaStore.Images.Media.DISPLAY_NAME, "temp_image_${System.currentTimeMillis()}.jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    }
    // Returns the content Uri of the new row, or null if the resolver could not insert it; the
    // camera button then does nothing.
    return context.contentResolver.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        contentValues
    )
}

// Función para eliminar el URI de la imagen del MediaStore
fun deleteImageUri(context: Context, uri: Uri?): Boolean {
    // A null Uri counts as nothing deleted.
    if(uri == null) return false
    return try {
        val contentResolver = context.contentResolver
        // Returns true only when at least one row was removed. Any exception is swallowed and
        // reported as false, and the callers in this file ignore the result.
        val count = contentResolver.delete(uri, null, null)
        count > 0
    } catch (e: Exception) {
        false
    }
}
