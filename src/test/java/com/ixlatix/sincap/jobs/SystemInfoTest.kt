/*
 * Opens the control described as Configuración from the login screen, then Sistema. It then waits
 * for three label lines: the rule's fixed DEVICE_ID, this build's VERSION_NAME and the stub
 * backend's base URL, each written as 'Label : value'.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.BuildConfig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SystemInfoTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun showsTheDeviceIdTheVersionAndTheServerUrl() {
        compose.waitForText("Entrar")
        compose.onNodeWithContentDescription("Configuración").performClick()
        compose.waitForText("Sistema")
        compose.onNodeWithText("Sistema").performClick()
        compose.waitForText("Id Dispositivo : ${DeviceAndBackendRule.DEVICE_ID}")
        compose.waitForText("Versión : ${BuildConfig.VERSION_NAME}")
        // The expected URL comes from the running stub rather than from a fixed string.
        compose.waitForText("UrlServer : ${device.backend.baseUrl}")
    }
}
