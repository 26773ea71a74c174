/*
 * Walks the login screen through its refusals in order: no user, then no password, then a wrong
 * password, each with its own message. Finally the right password for the same user opens the
 * route status screen.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginTest {
    /**
     * Order 0 makes the device and backend rule the outer one, so it is set up before the compose
     * rule starts the activity and torn down after it.
     */
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun emptyFieldsAndWrongPasswordAreRefusedAndAKnownUserGetsIn() {
        compose.waitForText("Entrar")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Por favor capture el usuario")

        compose.onNodeWithText("Usuario").performTextInput("vendedor1")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Por favor capture la contraseña")

        compose.onNodeWithText("Contraseña").performTextInput("equivocada")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Usuario o contraseña incorrectos")
        // Replacement rather than input, so the wrong password already in the field is cleared
        // instead of appended to.
        compose.onNodeWithText("Contraseña").performTextReplacement("ruta2026")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Estado de la ruta")
    }
}
