/*
 * Checks editing today's agenda. With one store already scheduled, the test opens Editar dia,
 * ticks the whole Zona Norte group and one more store, and unticks the scheduled store. It then
 * saves and confirms. The agenda must list three stores, and the server must hold exactly the ids
 * in the final selection.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class], qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditarAgendaTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun ticksStoresOfTheServersGroupsSavesThemAndTheAgendaShowsThem() {
        val hoy = LocalDateUtils.now()
        // Seeding today with one store gives the untick case something to remove.
        device.backend.state.agenda[hoy] = listOf(1002)
        compose.logIn()
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Agendar").performClick()
        compose.waitForText("Tiendas (1)")

        compose.onNodeWithText("Editar dia").performClick()
        compose.waitForText("Zona Norte")
        compose.waitForText("Miscelánea Don Pepe")
        compose.onNodeWithText("Zona Norte").performClick()          // the whole group
        compose.onNodeWithText("Abarrotes La Esperanza").performClick() // one store
        compose.onNodeWithText("Miscelánea Don Pepe").performClick()    // already scheduled: unticked
        compose.onNodeWithText("Guardar").performClick()
        compose.onNodeWithText("Si").performClick()

        // Waiting for the new count means the reload after saving has finished before the server
        // state is read.
        compose.waitForText("Tiendas (3)")
        compose.waitForText("Farmacia Santa Rosa")
        // The ids are sorted before comparing, so the order the app sends them in does not matter.
        // 1002, the seeded store, must be gone.
        assertEquals(listOf(1001, 1003, 1004), device.backend.state.agenda[hoy]?.sorted())
    }
}
