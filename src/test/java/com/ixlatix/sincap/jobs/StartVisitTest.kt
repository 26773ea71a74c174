/*
 * Checks that a visit cannot be created before the day starts and can be created after. The
 * refusal is checked by calling crearVisita on the visits repository taken from the application's
 * singleton container. The success path taps the store and then Visitar, waits for the visit
 * screen and its two forms, and then reads VisitasRepository.txt from the store folder.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.common.exceptions.RutaDiaNoIniciadaException
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregasDummy
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.services.store.StoreUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartVisitTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun visitarCreatesTheVisitAndOpensItAndIsRefusedWithoutAStartedDay() {
        compose.logIn()
        // No store can be reached on screen before the day starts, so the visits repository the
        // app uses is asked directly.
        val visitas = (device.application as SinCapApplication).singletonContainer.getInstance<IVisitasRepository>()
        // runCatching inside runBlocking turns a thrown exception into a value; if crearVisita
        // succeeds, refused is null and the type check below fails.
        val refused = runBlocking {
            runCatching { visitas.crearVisita(DireccionEntregasDummy.createTienda(1001), LogSource.fakeLogSource) }
        }.exceptionOrNull()
        assertTrue("$refused", refused is RutaDiaNoIniciadaException)

        compose.startDay()
        compose.waitForText("Abarrotes La Esperanza")
        compose.onNodeWithText("Abarrotes La Esperanza").performClick()
        compose.waitForText("Visitar")
        compose.onNodeWithText("Visitar").performClick()
        compose.waitForText("Visita Abarrotes La Esperanza")
        compose.waitForText("Visita general")
        compose.waitForText("Encuesta rápida")
        val stored = StoreUtils(device.application).storeFolder.walk().first { it.name == "VisitasRepository.txt" }.readText()
        // These are plain substring checks on the file text: each id or name must appear
        // somewhere, but which field holds it is not checked.
        listOf("1001", "5001", "vendedor1", "visita-general").forEach { assertTrue("$it not in $stored", it in stored) }
    }
}
