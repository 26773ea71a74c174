package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.ixlatix.sincap.forms.models.values.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeView

/**
 * Built-in scanner: the camera preview fills the view and ZXing decodes the first code it sees,
 * which is handed to onBarcodeScanned. The zoom buttons step the camera zoom, and the close button
 * calls onDismiss. Without a camera (or its permission) the preview stays empty and nothing is read.
 */
@Composable
fun BarcodeScannerView(
    onBarcodeScanned: (BarcodeResult) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val currentOnBarcodeScanned by rememberUpdatedState(onBarcodeScanned)
    val barcodeView = remember { BarcodeView(context) }

    // The camera runs only while the view is composed; decoding stops after the first code.
    DisposableEffect(barcodeView) {
        barcodeView.decodeSingle(BarcodeCallback { result ->
            currentOnBarcodeScanned(
                BarcodeResult(
                    rawValue = result.text.trim(),
                    format = result.barcodeFormat.name,
                    type = "Zxing"
                )
            )
        })
        barcodeView.resume()
        onDispose { barcodeView.pause() }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)) {
        AndroidView(factory = { barcodeView }, modifier = Modifier.fillMaxSize())

        IconButton(
            onClick = onDismiss,
            modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
        ) {
            Icon(Icons.Default.Close, "Cerrar", tint = Color.White)
        }

        Column(modifier = Modifier.align(Alignment.CenterEnd).padding(8.dp)) {
            IconButton(onClick = { barcodeView.changeZoom(ZOOM_STEP) }) {
                ComposableSingletonsBarcodeScannerViewKt.zoomInIcon(currentComposer, 0)
            }
            IconButton(onClick = { barcodeView.changeZoom(-ZOOM_STEP) }) {
                ComposableSingletonsBarcodeScannerViewKt.zoomOutIcon(currentComposer, 0)
            }
        }
    }
}

private const val ZOOM_STEP = 5

/**
 * Moves the camera zoom by step, kept between 0 and the camera's maximum. A camera without zoom is
 * left as it is.
 */
@Suppress("DEPRECATION")
private fun BarcodeView.changeZoom(step: Int) {
    changeCameraParameters { parameters ->
        if (parameters.isZoomSupported) {
            parameters.zoom = (parameters.zoom + step).coerceIn(0, parameters.maxZoom)
        }
        parameters
    }
}
