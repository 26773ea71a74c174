/*
 * Checks the route status texts for today's date and route after login. Then the backend is
 * replaced by one on the same port that reports another version and serves a small APK. Reopening
 * the screen from the settings menu must download that file byte for byte and start an ACTION_VIEW
 * intent for it, with the package archive MIME type and a file provider content uri.
 */
package com.ixlatix.sincap.jobs

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.stubs.backend.BackendStub
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RouteStatusTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()
    /**
     * Order 2 makes the temporary folder the innermost rule; it holds the APK the new backend
     * serves.
     */
    @get:Rule(order = 2) val folder = TemporaryFolder()

    @Test
    fun showsTheDaysStatusAndForcesTheUpdateWhenTheServerHasAnotherVersion() {
        compose.logIn()
        compose.waitForText("Ruta disponible")
        // The expected date comes from the device clock in dd/MM/yyyy form, so it matches whatever
        // day the test runs.
        compose.waitForText("Ruta para el día ${LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))}")
        compose.waitForText("La ruta 5001 del día está disponible")
        compose.waitForText("La ruta aún no ha sido iniciada para este día")
        compose.waitForText("Iniciar ruta del día")

        // The server is upgraded in place (same port, same sessions) and now offers another version.
        val apk = folder.newFile("sincap.apk").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val old = device.backend
        // The old stub is closed before the new one binds the same port, and its tokens are copied
        // so the session the app already holds still works.
        old.close()
        device.backend = BackendStub(old.port, "26.02.10.0800", apk = apk).apply { state.tokens.putAll(old.state.tokens) }

        // Coming back to the screen checks again.
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Configuración").performClick()
        compose.waitForText("Sistema")
        compose.onNodeWithContentDescription("Title").performClick()
        val started = mutableListOf<Intent>()
        // Each pass lets the main thread run, then moves newly started activities into started,
        // keeping earlier ones, since other activity starts may come before the install intent.
        compose.waitUntil(20_000) {
            compose.waitForIdle()
            generateSequence { shadowOf(device.application).nextStartedActivity }.toCollection(started)
            started.any { it.action == Intent.ACTION_VIEW }
        }
        val install = started.first { it.action == Intent.ACTION_VIEW }
        val downloaded = File(device.application.getExternalFilesDir("download"), "PIV.apk")
        assertArrayEquals(apk.readBytes(), downloaded.readBytes())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.ixlatix.sincap.fileprovider/download/PIV.apk", install.data.toString())
    }
}
