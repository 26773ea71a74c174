/*
 * Checks the route screen after the day starts. It must list the three stores in the backend's
 * order. When the backend's store list is changed and the user confirms a refresh, the shown route
 * must become the new list, in its new order.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ItineraryTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    private val nombres = listOf("Abarrotes La Esperanza", "Miscelánea Don Pepe", "Súper del Valle")
    /**
     * Keeps only the screen texts that are store names, in the order screenTexts gives them, so
     * other labels don't affect the comparison.
     */
    private fun shownStores() = compose.screenTexts().filter { it in nombres }

    @Test
    fun showsTheStoresInTheirOrderAndRefreshReloadsTheRoute() {
        compose.logIn()
        compose.startDay()
        compose.waitForText("Súper del Valle")
        assertEquals(nombres, shownStores())

        val tiendas = device.backend.state.tiendas
        // The third store goes first, then the first; the second is dropped, and its disappearance
        // is what shows the refresh has finished.
        device.backend.state.tiendas = listOf(tiendas[2], tiendas[0])
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Refrescar").performClick()
        compose.waitForText("Cargando la ruta del día")
        compose.onNodeWithText("Si").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Miscelánea Don Pepe").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Súper del Valle", "Abarrotes La Esperanza"), shownStores())
    }
}
