/*
 * Opens the settings menu twice: from the login screen's icon and, after logging in, from the
 * toolbar's overflow menu. Each time the menu must show its entries, and its title must lead back
 * to the screen it was opened from.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsMenuTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    /**
     * Both entries are awaited before the title is pressed, so the menu is fully shown; pressing
     * the node described as Title must bring back the given screen.
     */
    private fun menuShowsAndGoesBackTo(screenText: String) {
        compose.waitForText("Conexión servidor")
        compose.waitForText("Sistema")
        compose.onNodeWithContentDescription("Title").performClick()
        compose.waitForText(screenText)
    }

    @Test
    fun opensFromTheLoginScreenAndFromTheToolbar() {
        compose.waitForText("Entrar")
        compose.onNodeWithContentDescription("Configuración").performClick()
        menuShowsAndGoesBackTo("Entrar")

        compose.logIn()
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Configuración").performClick()
        menuShowsAndGoesBackTo("Estado de la ruta")
    }
}
