package com.ixlatix.sincap

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.jobs.DeviceAndBackendRule
import com.ixlatix.sincap.jobs.ShadowPlayServicesPresent
import com.ixlatix.sincap.jobs.createMainActivityRule
import com.ixlatix.sincap.jobs.screenTexts
import com.ixlatix.sincap.jobs.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would, from the manifest (SinCapApplication, then MainActivity), on a
 * Robolectric device against the backend stand-in, and shows what the user sees first: a PNG of
 * the window in target/start-screen.png and the texts on screen. Not part of the test suite; run
 * it with the README's start command.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun start() {
        println("Backend stand-in at ${device.backend.baseUrl}")
        compose.waitForText("Entrar")
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window saved to ${png.absolutePath}")
        println("On screen: " + compose.screenTexts().joinToString(" | "))
    }
}
