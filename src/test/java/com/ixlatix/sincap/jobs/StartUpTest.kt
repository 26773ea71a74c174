/*
 * Checks only that the app starts under the device and compose rules and reaches the login screen:
 * the text Entrar appears within the helper's wait, and a Usuario node exists.
 */
package com.ixlatix.sincap.jobs

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartUpTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun loadsEveryFactoryAndShowsTheLogin() {
        compose.waitForText("Entrar")
        compose.onNodeWithText("Usuario").assertExists()
    }
}
