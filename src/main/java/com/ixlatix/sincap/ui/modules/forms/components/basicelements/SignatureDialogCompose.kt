/*
 * Captures a hand-drawn signature and turns it into a Bitmap. Drag events append points to
 * currentStroke, which moves into strokes when the drag ends or is cancelled, and the canvas
 * redraws both on every change. canvasSize comes from layout and sizes the Bitmap that
 * signatureToBitmap redraws with android.graphics. The on-screen Compose paths and the bitmap
 * paths join points the same way and share SIGNATURE_STROKE_WIDTH, so the saved image matches what
 * was drawn.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.BaseDialogCompose
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.OutlinedAdvanceButton

/**
 * The width is in pixels, because both canvases draw in pixel coordinates, so the line looks
 * physically thinner on denser screens.
 */
private const val SIGNATURE_STROKE_WIDTH = 6f

/**
 * Dialog where the signature is drawn with the finger on a white canvas. Aceptar hands the drawing
 * to onSigned as a Bitmap of the canvas size (black strokes on white), and does nothing while the
 * canvas is empty. Limpiar erases the drawing, and dismissing the dialog calls onDismissRequest.
 */
@Composable
fun SignatureDialogCompose(
    onDismissRequest: () -> Unit,
    onSigned: (Bitmap) -> Unit
) {
    // Each stroke is the list of points of one finger drag, in canvas pixels.
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    // The list is replaced rather than mutated on each event, so the state sees a new value and
    // the canvas redraws live.
    var currentStroke by remember { mutableStateOf<List<Offset>>(emptyList()) }
    // The size stays IntSize.Zero until the first layout. Aceptar ignores taps while either side
    // is 0, because Bitmap.createBitmap rejects a zero dimension.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }

    BaseDialogCompose(title = "Capturar firma", cancel = onDismissRequest) {
        Column {
            // The stroke in progress is drawn after the finished ones, so the line follows the
            // finger before the drag ends.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp)
                    .background(Color.White)
                    .onSizeChanged { canvasSize = it }
                    .pointerInput(Unit) {
                        // A tap that doesn't move past the touch slop starts no drag, so it adds
                        // no stroke. A cancelled drag keeps its partial stroke, just like a
                        // finished one.
                        detectDragGestures(
                            onDragStart = { start -> currentStroke = listOf(start) },
                            onDragEnd = {
                                strokes.add(currentStroke)
                                currentStroke = emptyList()
                            },
                            onDragCancel = {
                                strokes.add(currentStroke)
                                currentStroke = emptyList()
                            }
                        ) { change, _ ->
                            change.consume()
                            // change.consume keeps parent gestures such as dialog scrolling from
                            // also handling the drag. Each event adds one point, so a stroke with
                            // n points costs n list copies in total.
                            currentStroke = currentStroke + change.position
                        }
                    }
            ) {
                (strokes + listOf(currentStroke)).forEach { stroke ->
                    drawPath(
                        path = stroke.toPath(),
                        color = Color.Black,
                        style = Stroke(
                            width = SIGNATURE_STROKE_WIDTH,
                            cap = StrokeCap.Round,
                            join = StrokeJoin.Round
                        )
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth()) {
                Surface(modifier = Modifier.weight(1f)) {
                    // Clearing both lists empties the canvas on the next draw, and Aceptar does
                    // nothing until a new stroke finishes.
                    OutlinedAdvanceButton(Modifier.fillMaxWidth(), "Limpiar", "Limpiando", false) {
                        strokes.clear()
                        currentStroke = emptyList()
                    }
                }
                Spacer(Modifier.width(8.dp))
                Surface(modifier = Modifier.weight(1f)) {
                    ContainedAdvanceButton(Modifier.fillMaxWidth(), "Aceptar", "Guardando", false) {
                        // Only finished strokes count, so a drag still in progress when Aceptar is
                        // tapped is left out of the bitmap.
                        if (strokes.isNotEmpty() && canvasSize.width > 0 && canvasSize.height > 0) {
                            onSigned(signatureToBitmap(strokes, canvasSize))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The first point starts the path and each later point adds a straight segment: the points (0,0),
 * (10,5), (20,0) give two segments. An empty list gives an empty path.
 */
private fun List<Offset>.toPath(): Path = Path().also { path ->
    forEachIndexed { index, point ->
        if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
    }
}

/**
 * Draws the strokes on a white bitmap of the given size, with the same width as on screen.
 */
private fun signatureToBitmap(strokes: List<List<Offset>>, size: IntSize): Bitmap {
    // ARGB_8888 takes four bytes per pixel, so a 1080 by 660 canvas needs 2,851,200 bytes.
    val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // A new ARGB_8888 bitmap starts fully transparent, so this fill is what gives the saved
    // signature a white background.
    canvas.drawColor(android.graphics.Color.WHITE)
    val paint = android.graphics.Paint().apply {
        color = android.graphics.Color.BLACK
        style = android.graphics.Paint.Style.STROKE
        strokeWidth = SIGNATURE_STROKE_WIDTH
        strokeCap = android.graphics.Paint.Cap.ROUND
        strokeJoin = android.graphics.Paint.Join.ROUND
        isAntiAlias = true
    }
    strokes.forEach { stroke ->
        val path = android.graphics.Path()
        // This builds the path the same way as toPath, but with the platform Path that
        // android.graphics.Canvas draws.
        stroke.forEachIndexed { index, point ->
            if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
        }
        canvas.drawPath(path, paint)
    }
    return bitmap
}
