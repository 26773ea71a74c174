/*
 * Runs the day start twice against the backend stub that the device rule holds. In the first run,
 * the served store list repeats its first store. Starting the day must then show an error that
 * names the repeated id, and no RutaDiaRepository file may be stored. In the second run, the list
 * is restored and starting succeeds. The test then checks the itinerary order, the texts in the
 * stored route and data-source files, a logged location start and one enqueued sincronizarVisitas
 * work. Rule order 0 makes the device rule wrap the compose rule, so the device rule is set up
 * before the activity launches.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixlatix.sincap.services.store.StoreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartDayTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    /**
     * Returns the text of the first file below the store folder with this base name, or null if
     * there is none.
     */
    private fun stored(name: String) = StoreUtils(device.application).storeFolder.walk()
        .firstOrNull { it.isFile && it.nameWithoutExtension == name }?.readText()

    @Test
    fun aRepeatedStoreIsRefusedAndTheDayStartsWithTheServersRoute() {
        val tiendas = device.backend.state.tiendas
        device.backend.state.tiendas = tiendas + tiendas.first()
        compose.logIn()
        compose.waitForText("Iniciar ruta del día")
        compose.onNodeWithText("Iniciar ruta del día").performClick()
        compose.waitForText("Direcciones de entrega con id's repetidos [1001]")
        assertEquals(null, stored("RutaDiaRepository"))
        compose.onNodeWithText("Cerrar").performClick()

        // Restored before retrying, so the second start gets the stub's route unchanged.
        device.backend.state.tiendas = tiendas
        compose.startDay()
        compose.waitForText("Súper del Valle")
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.indexOf("Abarrotes La Esperanza") < texts.indexOf("Miscelánea Don Pepe"))
        val ruta = stored("RutaDiaRepository")!!
        listOf("5001", "Súper del Valle", "visita-general", "encuesta-rapida").forEach { assertTrue(it, it in ruta) }
        val dataSources = stored("DataSourcesRepository")!!
        listOf("Crédito 15 días", "Refresco cola 600 ml", "Marca Propia").forEach { assertTrue(it, it in dataSources) }
        assertTrue(ShadowLog.getLogs().any { "Started location updates" in it.msg })
        val sync = WorkManager.getInstance(device.application).getWorkInfosForUniqueWork("sincronizarVisitas").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), sync.map { it.state })
    }
}
