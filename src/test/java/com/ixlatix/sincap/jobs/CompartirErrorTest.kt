/*
 * Checks that an error's text can be shared from two places. In the first, clearing the backend's
 * tokens after login makes the agenda load fail, and the Compartir error button must start a
 * chooser that wraps an ACTION_SEND holding the server's message. In the second, calling the app's
 * default uncaught-exception handler directly must start an ACTION_SEND with the exception's
 * message and class name.
 */
package com.ixlatix.sincap.jobs

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.security.Permission

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompartirErrorTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun theErrorDialogAndTheCrashHandlerShareTheErrorText() {
        compose.logIn()
        device.backend.state.tokens.clear() // the server no longer knows the session: its calls fail
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Agendar").performClick()
        compose.waitForText("Error al cargar la agenda")

        compose.onNodeWithContentDescription("Compartir error").performClick()
        // nextStartedActivity takes the oldest recorded start, so the chooser is read before the
        // crash handler starts another activity.
        val chooser = shadowOf(device.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the share intent in EXTRA_INTENT. The untyped getter is deprecated,
        // hence the suppression.
        @Suppress("DEPRECATION") val compartido = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, compartido.action)
        assertTrue(compartido.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Token inválido"))

        // The app's handler chains to the handler it found at start-up, none here, and so ends
        // with exitProcess(1): a security manager refuses that exit for the length of the call,
        // so the test JVM lives on.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        // The finally block removes the manager even if the call throws, so later code can exit
        // the JVM again.
        System.setSecurityManager(NoExit)
        try {
            // runCatching lets through only the SecurityException from the refused exit. Any other
            // failure of the handler fails the test.
            runCatching { handler.uncaughtException(Thread.currentThread(), IllegalStateException("Falla de prueba")) }
                .onFailure { if (it !is SecurityException) throw it }
        } finally {
            System.setSecurityManager(null)
        }
        val crash = shadowOf(device.application).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, crash.action)
        val texto = crash.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text must hold a line that reads exactly "Mensaje, Falla de prueba" and must name
        // the exception's class. The whole text is the failure message.
        assertTrue(texto, "Mensaje, Falla de prueba" in texto.lines() && texto.contains("IllegalStateException"))
    }

    private object NoExit : SecurityManager() {
        /**
         * Permission checks do nothing, so every other action, including removing this manager,
         * stays allowed.
         */
        override fun checkPermission(perm: Permission) {}
        /**
         * Only the exit check refuses, and it does so by throwing, which is what ends the
         * handler's call.
         */
        override fun checkExit(status: Int) = throw SecurityException("exit($status) refused by the test")
    }
}
