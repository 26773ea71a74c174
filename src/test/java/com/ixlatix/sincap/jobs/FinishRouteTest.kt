package com.ixlatix.sincap.jobs

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class, ShadowFusedLocationProvider::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FinishRouteTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun syncsWhatIsPendingThenClosesTheRouteAndGoesBackToRouteStatus() {
        compose.logIn()
        compose.startDay()
        repeat(3) { i ->
            ShadowFusedLocationProvider.publish(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 19.43 + i / 1000.0; longitude = -99.13; accuracy = 5f; time = System.currentTimeMillis()
            })
        }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1_000)

        compose.onNodeWithText("Terminar ruta").performClick()
        compose.waitForText("3 ubicaciones")
        assertTrue(compose.onAllNodesWithText("Cerrar ruta").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Sincronizar").performClick()
        compose.waitForText("Cerrar ruta")
        assertEquals(3, (device.backend.state.gpsGroups.values.single().second["coordenadas"] as List<*>).size)

        compose.onNodeWithText("Cerrar ruta").performClick()
        compose.waitForText("ya fue cerrada")
        compose.waitForText("Estado de la ruta")
        assertNotNull(device.backend.state.cierreRuta)
    }
}
