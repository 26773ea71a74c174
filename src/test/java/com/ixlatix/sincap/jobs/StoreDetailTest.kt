/*
 * Checks the store detail screen opened from the itinerary and the intent that its Mapa action
 * starts. Before login, the package manager shadow gets a Maps activity that accepts
 * default-category http VIEW intents. After the click, the intent is read from the activity shadow
 * and compared on action, package and URL. Last, a back press through the activity's dispatcher
 * must close the detail and show the itinerary again.
 */
package com.ixlatix.sincap.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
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

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreDetailTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun showsTheAddressCardAndMapaSendsTheMapsIntent() {
        // The device has Google Maps installed.
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(device.application.packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        }
        compose.logIn()
        compose.startDay()
        compose.waitForText("Miscelánea Don Pepe")
        compose.onNodeWithText("Miscelánea Don Pepe").performClick()
        compose.waitForText("Dirección de entrega")
        val texts = compose.screenTexts()
        listOf("Miscelánea Don Pepe", "Matriz", "Calle Morelos 45-B", "Americana", "Guadalajara", "Jalisco")
            .forEach { assertTrue("$it not in $texts", it in texts) }

        compose.onNodeWithText("Mapa").performClick()
        // The intent is read only after the UI is idle; nextStartedActivity removes it from the
        // shadow's queue, so a second read would give the next intent or null.
        compose.waitForIdle()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.google.android.apps.maps", intent.`package`)
        // The store name in the URL is percent-encoded UTF-8: á becomes %C3%A1 and each space
        // becomes %20.
        assertEquals("http://maps.google.com/maps?q=loc:20.6721,-103.3662 (Miscel%C3%A1nea%20Don%20Pepe)", intent.dataString)

        // the device's back key leads back to the itinerary
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntilGone("Dirección de entrega")
        compose.waitForText("Súper del Valle")
    }
}
