/*
 * Covers the server connection settings. The screen asks for a response code to its request code
 * and refuses both an empty and an invalid one, and the connection test stays hidden. The rest
 * drives the screen's view model directly. It tests the connection to the current backend, then
 * refuses a URL without a trailing slash and accepts one for a second stub. After that, the stored
 * URL changes and a new test reaches the second stub.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.stubs.backend.BackendStub
import com.ixlatix.sincap.viewmodels.settings.InternetSettingsViewModel
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServerConnectionTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    /** Waits for [condition], letting the app's main thread run meanwhile (the view model's results come back there). */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun asksForTheAccessCodeThenTestsAndChangesTheServerUrl() {
        compose.waitForText("Entrar")
        compose.onNodeWithContentDescription("Configuración").performClick()
        compose.waitForText("Conexión servidor")
        compose.onNodeWithText("Conexión servidor").performClick()
        compose.waitForText("Código de solicitud")
        compose.onNodeWithText("Validar").performClick()
        compose.waitForText("Escriba el código de respuesta")
        compose.onNode(hasSetTextAction()).performTextInput("zzzz") // never a hex digest
        compose.onNodeWithText("Validar").performClick()
        compose.waitForText("Código de respuesta es inválido")
        // With the code refused, the connection controls stay hidden, so the following steps go
        // through the view model itself.
        compose.onNodeWithText("Probar conexión").assertDoesNotExist()

        // Behind the code: the view model the screen uses, as the app created it.
        val viewModel = (compose.activity.application as SinCapApplication).singletonContainer
            .getInstance<InternetSettingsViewModel>()
        viewModel.testConnection()
        // Waits for either outcome, success or an error, and then asserts there was no error, so a
        // failure reports the error value instead of a timeout.
        waitFor { viewModel.conexionExitosa.value || viewModel.error.value != null }
        assertEquals(null, viewModel.error.value)

        // A synchronized list, so entries added by the second stub's log callback and reads inside
        // waitFor don't race.
        val calls = Collections.synchronizedList(mutableListOf<String>())
        // use closes the second stub when the block ends, even if an assertion fails.
        BackendStub(log = { calls += it }).use { other ->
            assertFalse(viewModel.setNewBaseUrl(other.baseUrl.removeSuffix("/")))
            assertTrue(viewModel.errorMessageChangeUrl.value.startsWith("La URL debe terminar con /"))
            // A refused URL leaves the view model pointing at the first backend.
            assertEquals(device.backend.baseUrl, viewModel.baseUrlServer.value)

            assertTrue(viewModel.setNewBaseUrl(other.baseUrl))
            // The stored URL is polled rather than read once, giving an asynchronous write time to
            // finish.
            waitFor { device.storedBaseUrl() == other.baseUrl }
            viewModel.testConnection()
            // The request log shows that the new test call reached the second stub, not the first.
            waitFor { calls.any { it.startsWith("GET /api/Dummy") } }
            waitFor { viewModel.conexionExitosa.value || viewModel.error.value != null }
            assertEquals(null, viewModel.error.value)
        }
    }
}
