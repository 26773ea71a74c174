package com.ixlatix.sincap.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.viewmodels.forms.FormsViewModel
import com.ixlatix.sincap.viewmodels.forms.IFormsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * The soft keyboard, which Robolectric doesn't draw: while [shown], the window's visible frame
 * (as the app's content view, a ViewGroup, reports it) loses its lower half, as a keyboard on
 * screen would take it.
 */
@Implements(ViewGroup::class)
class ShadowSoftKeyboard : ShadowViewGroup() {
    @Implementation
    override fun getWindowVisibleDisplayFrame(rect: Rect) {
        super.getWindowVisibleDisplayFrame(rect)
        if (shown) rect.bottom /= 2
    }

    companion object { var shown = false }
}

@RunWith(AndroidJUnit4::class)
// a tall screen: the date picker's dialog, with its buttons under the calendar, fits in it
@Config(shadows = [ShadowPlayServicesPresent::class, ShadowSoftKeyboard::class], qualifiers = "w411dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    private val container get() = (device.application as SinCapApplication).singletonContainer

    @Test
    fun everyItemTypeTakesAValueThroughItsEditorAndTheSavedFormComesBack() {
        compose.logIn()
        compose.startDay()
        compose.openVisit("Abarrotes La Esperanza")
        compose.onNodeWithText("Visita general").performClick()

        // string; cancel keeps the answers so far, and they come back when the form is reopened
        compose.waitForText("Nombre del encargado")
        type("Juan Pérez")
        compose.onNodeWithText("Cancelar").performClick()
        compose.confirm()
        compose.waitForText("Visita Abarrotes La Esperanza")
        compose.onNodeWithText("Visita general").performClick()
        compose.waitForText("Juan Pérez")
        next("Tipo de tienda")

        // select single from a list; back and next
        refused("Seleccione una opción")
        compose.onNodeWithText("Anterior").performClick()
        compose.waitForText("Juan Pérez")
        next("Tipo de tienda")
        compose.onNodeWithText("Tipo A").performClick()
        waitForDescription("Tipo A selected")
        next("Condición de pago")

        // select multiple from a data source
        compose.onNodeWithText("Contado").performClick()
        compose.onNodeWithText("Crédito 30 días").performClick()
        next("Precio unitario")

        // number
        type("12.50")
        next("Cantidad")
        type("0")
        refused("El valor debe ser mayor a 1")
        type("3")

        // expression, computed by the JavaScript evaluator
        next("Importe")
        compose.waitForText("37.5")

        // number whose visibility and maximum are expressions
        next("Descuento (solo tipo A)")
        type("50")
        refused("El valor debe ser menor a 37.5")
        type("5")

        // bool
        next("¿Tiene exhibidor?")
        compose.onNodeWithText("Verdadero").performClick()
        waitForDescription("Checked")

        // date
        next("Fecha de caducidad")
        compose.onNodeWithContentDescription("Cambiar fecha").performClick()
        compose.waitForText("Ok")
        compose.onAllNodes(hasText(" 20, ", substring = true) and hasClickAction()).onFirst().performClick()
        compose.onNodeWithText("Ok").performClick()
        compose.waitForText("20/")

        // time
        next("Hora de llegada")
        setTime("6", "00")
        refused("La hora debe ser mayor o igual a 07:00")
        setTime("10", "30")
        compose.waitForText("10:30")

        // gps
        next("Ubicación de la tienda")
        compose.reportPosition(container, 20.6768, -103.3476)
        compose.onNodeWithText("Actualizar").performClick()
        compose.waitForText("Latitud 20.6768")

        // image: the camera's and the gallery's answers
        next("Foto del anaquel")
        refused("Se debe tomar o seleccionar una foto")
        compose.onNodeWithText("Cámara").performClick()
        answerPictureIntent { intent -> intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!! }
        compose.onNodeWithText("Galería").performClick()
        answerPictureIntent { Uri.parse("content://media/external/images/media/77") }

        // canvas signature
        next("Firma del encargado")
        refused("Por firme")
        compose.onNodeWithText("Capturar firma").performClick()
        compose.waitForText("Limpiar")
        // a stroke on the canvas, which lies just above the dialog's buttons
        compose.onNodeWithText("Limpiar").performTouchInput {
            swipe(Offset(10f, -200.dp.toPx()), Offset(width - 10f, -50.dp.toPx()), 300)
        }
        compose.onNodeWithText("Aceptar").performClick()
        compose.waitUntilGone("Limpiar")

        // barcode, read by the device's scanner (DataWedge)
        next("Código de barras")
        refused("Es necesario leer un código de barras")
        device.application.sendBroadcast(Intent("com.ixlatix.sincap.SCAN").putExtra("com.symbol.datawedge.data_string", "7501000000011"))
        compose.waitForText("Valor: 7501000000011")

        // group, with a default from an expression over the parent's answers
        next("Marca de la competencia")
        type("Cola Rival")
        next("Precio de la competencia")
        compose.waitForText("12.5")

        // repeat: add, answer, open, mark pending, delete (its pending question goes with it)
        next("Devoluciones")
        compose.onNodeWithContentDescription("Icono de agregar a repetidor").performClick()
        next("Producto devuelto", click = false)
        refused("El valor debe tener una longitud entre 1 y 60")
        type("Galletas")
        next("Piezas")
        next("Devoluciones")
        compose.onNodeWithText("Galletas").performClick()
        compose.waitForText("Producto devuelto")
        next("Piezas")
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Marcar pendiente").performClick()
        next("Devoluciones")
        compose.onNodeWithContentDescription("Borrar item de repetidor").performClick()
        compose.confirm()
        compose.waitUntilGone("Galletas")

        // inventory
        next("Inventario")
        compose.onNodeWithText("Refresco cola 600 ml").performClick()
        compose.waitForText("Cantidad")
        enter(compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())), "7")
        compose.onNodeWithText("Aceptar").performClick()
        compose.waitForText("7")

        // mark pending, and the pending list leads back to the question
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Marcar pendiente").performClick()

        // prices and spaces on the planogram
        next("Precios y espacios")
        compose.onNodeWithText("Agregar").performClick()
        compose.onNodeWithText("Marca Propia").performClick()
        compose.onNodeWithText("Refresco cola 600 ml").performClick()
        compose.waitForText("Precio")
        enter(compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())), "10")
        compose.onNodeWithText("Aceptar").performClick()
        compose.waitForText("El precio debe ser mayor a 14.50")
        compose.waitForText("Seleccione al menos un espacio")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("15.50")
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()) and SemanticsMatcher("a cell") {
            it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.size == 2
        }).onFirst().performClick()
        compose.waitForText("Espacios: 1")
        compose.onNodeWithText("Aceptar").performClick()
        compose.waitForText("$15.50")

        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Ver pendientes").performClick()
        compose.waitForText("Preguntas Pendientes")
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        compose.waitForText("Refresco cola 600 ml")
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Resolver").performClick()
        next("Precios y espacios")

        // save: the form is stored, valid, and its answers come back
        compose.waitForText("Guardar")
        compose.onNodeWithText("Guardar").performClick()
        compose.confirm()
        compose.waitForText("Visita Abarrotes La Esperanza")
        waitForDescription("sin errores")
        compose.onNodeWithText("Visita general").performClick()
        compose.waitForText("Juan Pérez")
        next("Tipo de tienda")
        waitForDescription("Tipo A selected")
    }

    private fun waitForDescription(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits, as a user's next tap would, until the form's view model has no work left: the
     * "Procesando" dialog of the last answer or move, and the background check that follows it of
     * whether Siguiente or Guardar shows (a check still under way can overwrite the next one's).
     */
    private fun idle() = compose.waitUntil(10_000) { formsScope.coroutineContext.job.children.none { it.isActive } }

    private val formsScope by lazy {
        val field = FormsViewModel::class.java.getDeclaredField("coroutineScope").apply { isAccessible = true }
        field.get(container.getInstance<IFormsViewModel>()) as CoroutineScope
    }

    private fun next(expect: String, click: Boolean = true) {
        if (click) tapSiguiente()
        compose.waitForText(expect)
    }

    private fun refused(message: String) {
        tapSiguiente()
        compose.waitForText(message)
    }

    private fun tapSiguiente() {
        idle()
        compose.onNodeWithText("Siguiente").performClick()
        idle()
    }

    /** Types into the question's field, then the keyboard shows and hides, which commits the text. */
    private fun type(text: String) {
        enter(compose.onNode(hasSetTextAction()), text)
        keyboard(true)
        keyboard(false)
    }

    /** The number fields take a first key on their "0" alone: the first character, then the rest. */
    private fun enter(field: SemanticsNodeInteraction, text: String) {
        field.performTextReplacement(text.take(1))
        field.performTextReplacement(text)
    }

    private fun keyboard(shown: Boolean) {
        ShadowSoftKeyboard.shown = shown
        compose.activity.window.decorView.requestLayout()
        compose.waitForIdle()
    }

    private fun setTime(hour: String, minute: String) {
        compose.onNodeWithContentDescription("Cambiar hora").performClick()
        compose.waitForText("AM")
        val fields = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        fields[0].performTextReplacement(hour)
        fields[1].performTextReplacement(minute)
        compose.onNodeWithText("AM").performClick()
        compose.onNodeWithText("Ok").performClick()
    }

    /** The camera or gallery app answers the app's picture intent with a picture at the uri. */
    private fun answerPictureIntent(uriOf: (Intent) -> Uri) {
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        val started = activity.nextStartedActivityForResult
        val uri = uriOf(started.intent)
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }
}
