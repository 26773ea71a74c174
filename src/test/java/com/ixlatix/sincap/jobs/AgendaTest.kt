/*
 * Checks that the agenda shows the stores the backend holds for a chosen date. The test seeds
 * tomorrow's agenda with two store ids, logs in and opens Agendar. Today's empty agenda must show
 * first. The test then moves the date picker to tomorrow and expects the count and both store
 * names.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import org.junit.Rule
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class], qualifiers = "w411dp-h891dp") // a phone tall enough for the date picker
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgendaTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun showsTheStoresTheServerHoldsForTheChosenDate() {
        val hoy = LocalDateUtils.now()
        val dia = hoy.plusDays(1)
        // The seed goes in before logIn, so the server already holds it when the app asks.
        device.backend.state.agenda[dia] = listOf(1001, 1003)
        compose.logIn()

        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Agendar").performClick()
        compose.waitForText("No hay tiendas agendadas para esta fecha")

        compose.onNodeWithContentDescription("Cambiar fecha").performClick()
        // When tomorrow falls in a new month (for example, today is the 31st), the picker must
        // page forward once before the day can be found.
        if (dia.month != hoy.month) compose.onNodeWithContentDescription("Change to next month").performClick()
        // The picker names each day in the device's locale (en-US under Robolectric).
        val nombreDia = dia.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))
        // The date text is matched as a substring together with a click action, which singles out
        // the tappable day cell.
        compose.onNode(hasText(nombreDia, substring = true) and hasClickAction()).performClick()
        compose.onNodeWithText("Ok").performClick()
        // The count in the heading shows that the list was reloaded for the new date, before the
        // test looks for each name.
        compose.waitForText("Tiendas (2)")
        compose.waitForText("Abarrotes La Esperanza")
        compose.waitForText("Súper del Valle Norte")
    }
}
