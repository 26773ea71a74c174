/*
 * Starts the app without its permissions and drives the permission screen. Denying the first group
 * shows the denial message and a button that opens the app's settings page. Then each of the four
 * groups is approved in turn, and each request must name exactly the expected permissions. Once
 * all are granted, the login screen shows and the location foreground service has been started.
 */
package com.ixlatix.sincap.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlatix.sincap.services.location.LocationForegroundService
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
class PermissionsTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule(grantPermissions = false)
    @get:Rule(order = 1) val compose = createMainActivityRule()

    /** Presses "Aprobar <description>" and answers the system's request as the user would; returns what was asked. */
    private fun approve(description: String, grant: Boolean): List<String> {
        compose.waitForText("Aprobar $description")
        compose.onNodeWithText("Aprobar $description").performClick()
        compose.waitForIdle()
        // The app's request goes out as an activity started for result; its intent carries the
        // permission names, which are read here and returned.
        val request = shadowOf(compose.activity).nextStartedActivityForResult.intent
        val permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Granting in the shadow application before the result arrives makes later permission
        // checks agree with the results delivered.
        if (grant) shadowOf(device.application).grantPermissions(*permissions)
        val results = IntArray(permissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // The result is delivered on the UI thread, where the activity handles its results.
        compose.runOnUiThread {
            shadowOf(compose.activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
        }
        return permissions.toList()
    }

    @Test
    fun asksForEachGroupAndGoesOnOnceTheyAreGranted() {
        val groups = listOf(
            "Ubicación y Cámara" to listOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
            "Monitoreo de ubicación de fondo" to listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            "Recibir notificaciones" to listOf(Manifest.permission.POST_NOTIFICATIONS),
            "Ejecutar servicios de fondo" to listOf(Manifest.permission.FOREGROUND_SERVICE_LOCATION),
        )
        approve(groups[0].first, grant = false)
        compose.waitForText("Se rechazó de forma explicita algún permiso")
        compose.onNodeWithText("Permisos denegados, ir a settings").performClick()
        // Drains every activity started so far (the sequence ends when nextStartedActivity returns
        // null), so the permission request started earlier doesn't hide the app details settings
        // screen.
        assertTrue(generateSequence { shadowOf(device.application).nextStartedActivity }
            .any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })

        // List equality checks both the names and their order for each group.
        groups.forEach { (description, permissions) -> assertEquals(permissions, approve(description, grant = true)) }
        compose.waitForText("Entrar")
        // nextStartedService takes the earliest started service not yet taken, so the location
        // service must be the first service the app started.
        assertEquals(LocationForegroundService::class.java.name,
            shadowOf(device.application).nextStartedService.component?.className)
    }
}
