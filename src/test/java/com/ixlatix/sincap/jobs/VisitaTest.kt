/*
 * Takes one day's visits through a cancel, a search, blocked finishes, form deletion and a
 * completed finish, and defines the Compose helpers those steps share. Each step drives the UI.
 * Where the outcome matters, it reads the visits repository's state flow from the application's
 * container rather than the screen. Order matters: the pending-question form and then the
 * unanswered form are each deleted before the next step, so every 'Terminar visita' check sees
 * only one form. The last step reports a location fix before finishing, so the stored end position
 * can be compared exactly.
 */
package com.ixlatix.sincap.jobs

import android.location.Location
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.repositories.visitas.models.VisitaStatus
import com.ixlatix.sincap.services.bootstrap.SingletonContainer
import com.ixlatix.sincap.services.location.ILocationUpdateListener
import com.ixlatix.sincap.services.log.logsource.LogSource
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisitaTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    /**
     * These are getters, so each access resolves the live container and the flow's current value
     * rather than a copy taken at construction.
     */
    private val container get() = (device.application as SinCapApplication).singletonContainer
    private val visitas get() = container.getInstance<IVisitasRepository>().visitasStatesFlow.value

    @Test
    fun formsAreListedSearchedOpenedAndDeletedAndTheVisitIsCancelledOrFinishedOnlyWhenComplete() {
        compose.logIn()
        compose.startDay()

        // "Cancelar visita" removes the visit and goes back to the itinerary.
        compose.openVisit("Miscelánea Don Pepe")
        compose.onNodeWithText("Cancelar visita").performClick()
        compose.confirm()
        compose.waitForText("Itinerario")
        // Cancelling must leave no visit for store id 1002 in the repository.
        assertEquals(emptyList<Any>(), visitas.filter { it.direccionEntregaValueObject.id == 1002 })

        compose.openVisit("Abarrotes La Esperanza")
        compose.waitForText("Visita general")
        // Search narrows the list by text: Visita general disappears while Encuesta rápida stays.
        compose.onNodeWithText("Buscar").performTextInput("rápida")
        compose.waitUntilGone("Visita general")
        compose.onNodeWithText("Encuesta rápida").assertExists()
        compose.onNodeWithText("rápida").performTextClearance()
        compose.waitForText("Visita general")

        // A form left with a pending question blocks the end of the visit.
        compose.onNodeWithText("Encuesta rápida").performClick()
        compose.waitForText("Comentario")
        compose.onNodeWithContentDescription("Ver más").performClick()
        compose.onNodeWithText("Marcar pendiente").performClick()
        compose.onNodeWithText("Cancelar").performClick()
        compose.confirm()
        compose.waitForText("Visita Abarrotes La Esperanza")
        // Exactly one delete control is shown, the one for the saved form; substring = true
        // matches any description that contains Borrar Formulario.
        compose.onAllNodesWithContentDescription("Borrar Formulario", substring = true).assertCountEquals(1)
        compose.finishVisit()
        compose.waitForText("La visita tiene formularios con preguntas pendientes")
        compose.onNodeWithText("Cerrar").performClick()

        // Deleting the form leaves the scheme without one.
        compose.onNodeWithContentDescription("Borrar Formulario", substring = true).performClick()
        compose.confirm()
        // Polls up to 10 s until every delete control is gone, since removal only shows after the
        // confirmation.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Borrar Formulario", substring = true).fetchSemanticsNodes().isEmpty() }

        // A form left unanswered is invalid and blocks the end of the visit too.
        compose.onNodeWithText("Visita general").performClick()
        compose.waitForText("Nombre del encargado")
        compose.onNodeWithText("Cancelar").performClick()
        compose.confirm()
        compose.waitForText("Visita Abarrotes La Esperanza")
        compose.finishVisit()
        compose.waitForText("La visita tiene formularios con errores")
        compose.onNodeWithText("Cerrar").performClick()
        compose.onNodeWithContentDescription("Borrar Formulario", substring = true).performClick()
        compose.confirm()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Borrar Formulario", substring = true).fetchSemanticsNodes().isEmpty() }

        // A complete form lets the visit end, at the device's current position.
        compose.onNodeWithText("Encuesta rápida").performClick()
        compose.waitForText("Comentario")
        compose.onNodeWithText("Siguiente").performClick()
        compose.waitForText("¿Cliente satisfecho?")
        compose.waitForText("Guardar")
        compose.onNodeWithText("Guardar").performClick()
        compose.confirm()
        compose.waitForText("Visita Abarrotes La Esperanza")
        // Reported just before finishing so that this fix becomes the visit's end position; the
        // asserts below compare it with a tolerance of 0.0.
        compose.reportPosition(container, 20.6768, -103.3476)
        compose.finishVisit()
        compose.waitForText("Itinerario")
        val visita = visitas.single { it.direccionEntregaValueObject.id == 1001 }
        assertEquals(VisitaStatus.Completed, visita.status)
        assertEquals(20.6768, visita.toStorable().ubicacionFinal!!.latitude, 0.0)
        assertEquals(-103.3476, visita.toStorable().ubicacionFinal!!.longitude, 0.0)
    }
}

/**
 * Taps the store matched by substring, then Visitar, and waits for the visit title: 'Visita' plus
 * the name passed in.
 */
fun ComposeTestRule.openVisit(tienda: String) {
    onNodeWithText(tienda, substring = true).performClick()
    waitForText("Visitar")
    onNodeWithText("Visitar").performClick()
    waitForText("Visita $tienda")
}

/**
 * Waits up to 10 s for a Si node to appear, then clicks it; onNodeWithText fails if more than one
 * Si node matches.
 */
fun ComposeTestRule.confirm() {
    waitUntil(10_000) { onAllNodesWithText("Si").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Si").performClick()
}

/**
 * Taps Terminar visita and accepts its question, but does not check what follows, so callers must
 * wait for the itinerary or an error text themselves.
 */
fun ComposeTestRule.finishVisit() {
    onNodeWithText("Terminar visita").performClick()
    waitForText("¿Desea terminar la visita?")
    onNodeWithText("Si").performClick()
}

/**
 * Polls up to 10 s until no node carries the text; waitUntil throws a timeout error if the text is
 * still there.
 */
fun ComposeTestRule.waitUntilGone(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** The device's location provider reports a fix, as the fused provider would to the app's listener. */
fun ComposeTestRule.reportPosition(container: SingletonContainer, latitude: Double, longitude: Double) {
    // The repository instance must also implement ILocationUpdateListener, or the cast below
    // throws ClassCastException.
    val location = Location("fused").apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() }
    (container.getInstance<ILocationRepository>() as ILocationUpdateListener).onLocationUpdated(listOf(location), LogSource.fakeLogSource)
    // Returns only once getCurrentLocation reports the new latitude, waiting up to 5 s, so the
    // next step sees this fix.
    waitUntil(5_000) { container.getInstance<ILocationRepository>().getCurrentLocation(LogSource.fakeLogSource)?.latitude == latitude }
}
