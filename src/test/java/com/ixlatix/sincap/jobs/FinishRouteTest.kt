/*
 * Walks one day through to its close. One visit is finished with the quick survey and a gallery
 * photo, and three GPS fixes are published. Terminar ruta must then list the pending visit and the
 * GPS locations before Cerrar ruta is offered. A first sync with the photo files moved aside must
 * fail the visit alone. A second sync must send everything. Closing the route must write the
 * server's closure value and the visit id into the local history.
 */
package com.ixlatix.sincap.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.services.store.StoreUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class, ShadowFusedLocationProvider::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FinishRouteTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    /**
     * Each step waits for its text before tapping and for the next screen's text afterwards, so a
     * tap never lands on a node that is still being built.
     */
    private fun tap(text: String, thenWaitFor: String) {
        compose.waitForText(text)
        compose.onNodeWithText(text).performClick()
        compose.waitForText(thenWaitFor)
    }

    @Test
    fun syncsWhatIsPendingThenClosesTheRouteAndGoesBackToRouteStatus() {
        // The quick survey also asks for the shelf photo of the general visit.
        val state = device.backend.state
        // Takes the first image property found in any schema, to append it to the quick survey.
        val foto = state.esquemas.flatMap { it["Properties"] as List<*> }.first { (it as Map<*, *>)["type"] == "image" }
        // Rebuilds the schema list with that property appended only to the schema whose id is
        // encuesta-rapida. The other schemas pass through unchanged.
        state.esquemas = state.esquemas.map {
            if (it["id"] == "encuesta-rapida") it + ("Properties" to (it["Properties"] as List<*>) + foto) else it
        }
        compose.logIn()
        compose.startDay()
        // A finished visit: the quick survey saved with its defaults and a photo from the gallery.
        compose.waitForText("Miscelánea Don Pepe")
        tap("Miscelánea Don Pepe", "Visitar")
        tap("Visitar", "Terminar visita")
        tap("Encuesta rápida", "Siguiente")
        tap("Siguiente", "satisfecho?")
        tap("Siguiente", "Galería")
        // Tapping Galería starts an activity for result, which the test answers itself below.
        compose.onNodeWithText("Galería").performClick()
        compose.waitForIdle()
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        val photo = Uri.parse("content://media/external/images/media/7")
        // A 40×30 JPEG held in memory is served by the content resolver for the photo's URI.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(jpeg.toByteArray()) }
        // The result is delivered against the same intent the app started, so it reaches the app's
        // pending request.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        tap("Guardar", "Si")
        tap("Si", "Terminar visita")
        tap("Terminar visita", "Si")
        tap("Si", "Itinerario")
        // Three GPS fixes: the current group becomes a pending document.
        repeat(3) { i ->
            ShadowFusedLocationProvider.publish(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 19.43 + i / 1000.0; longitude = -99.13; accuracy = 5f; time = System.currentTimeMillis()
            })
        }
        // Idling runs the queued location callbacks. The one-second sleep gives any work they
        // start off the main thread time to finish.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1_000)

        tap("Terminar ruta", "Visita a Miscelánea Don Pepe")
        compose.waitForText("3 ubicaciones")
        // Cerrar ruta must stay hidden while anything is still pending.
        assertTrue(compose.onAllNodesWithText("Cerrar ruta").fetchSemanticsNodes().isEmpty())
        // With its photo missing from storage the visit fails alone: it is listed with its error and
        // the GPS group is still sent. Once the photo is back, the next sync sends the visit.
        val fotos = File(StoreUtils(device.application).storeFolder, "imagefolder/ImagesByteMapRepository").listFiles()!!.toList()
        // Every stored photo file is renamed aside, and each rename must succeed so the visit is
        // sure to fail.
        fotos.forEach { assertTrue(it.renameTo(File(it.path + ".aparte"))) }
        tap("Sincronizar", "Errores de sincronización")
        // After the first sync, the GPS group has gone up and the visit has not: (groups, visits)
        // is (1, 0).
        assertEquals(1 to 0, state.gpsGroups.size to state.visitas.size)
        // Each file returns under its own name before the second sync.
        fotos.forEach { assertTrue(File(it.path + ".aparte").renameTo(it)) }
        tap("Sincronizar", "Cerrar ruta")
        // Exactly one upload is recorded once the second sync has finished.
        assertEquals(1, state.uploads.size)
        // The only visit sent carries idDireccionEntrega 1002.
        assertEquals(listOf(1002L), state.visitas.values.map { it.second["idDireccionEntrega"] })
        // All three fixes went up in the one GPS group.
        assertEquals(3, (state.gpsGroups.values.single().second["coordenadas"] as List<*>).size)

        tap("Cerrar ruta", "ya fue cerrada")
        compose.waitForText("Estado de la ruta")
        // cierreRuta is the value the server recorded when the route was closed.
        val cierre = state.cierreRuta!!
        // Reads every file under the history store folder into one string, joined with
        // joinToString's default ", " separator.
        val historico = File(StoreUtils(device.application).storeFolder, "datafolder/HistoVisitasRepository").walk()
            .filter { it.isFile }.joinToString { it.readText() }
        assertTrue(historico, cierre in historico && state.visitas.keys.single() in historico)
    }
}
