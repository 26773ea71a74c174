/*
 * Follows location tracking once the route starts. Starting the day must launch
 * LocationForegroundService with its notification. A fix published through
 * ShadowFusedLocationProvider must reach ILocationRepository. Later, the unique periodic work
 * sincronizarVisitas must post a GPS group holding that fix to the backend. The main looper is
 * driven by hand throughout, because the location callback and WorkManager's delayed start are
 * posted to it.
 */
package com.ixlatix.sincap.jobs

import android.app.Notification
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.services.location.LocationForegroundService
import com.ixlatix.sincap.services.log.logsource.LogSource
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlayServicesPresent::class, ShadowFusedLocationProvider::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundTest {
    @get:Rule(order = 0) val device = DeviceAndBackendRule()
    @get:Rule(order = 1) val compose = createMainActivityRule()

    @Test
    fun locationServiceFeedsTheRepositoryAndThePeriodicWorkSendsTheGpsGroup() {
        compose.logIn()
        compose.startDay()
        val app = device.application as SinCapApplication

        // Robolectric only records the start intent and does not create the service, so the test
        // builds the service itself from that intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, started.component?.className)
        // Only onCreate runs here, so the foreground notification checked next must already have
        // been posted there.
        val service = Robolectric.buildService(LocationForegroundService::class.java, started).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("gps_tracking_channel", notification.channelId)
        assertEquals("SinCap", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.4326; longitude = -99.1332; accuracy = 5f; time = System.currentTimeMillis()
        }
        // publish hands the fix to the registered callbacks, and idling the main looper runs them
        // before the repository is polled.
        ShadowFusedLocationProvider.publish(fix)
        shadowOf(Looper.getMainLooper()).idle()
        val locationRepository = app.singletonContainer.getInstance<ILocationRepository>()
        // The check polls the repository for up to ten seconds instead of reading it once.
        compose.waitUntil(10_000) { locationRepository.getCurrentLocation(LogSource.fakeLogSource)?.latitude == 19.4326 }

        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sincronizarVisitas").get()
        // Exactly one work item exists under that unique name, and it is still waiting for its
        // first run.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
        // WorkManager's clock is the wall clock: its first run comes a real minute after the day
        // started (its delayed start is posted to the main looper, which the test keeps running).
        compose.waitUntil(90_000) {
            // Each poll advances the main looper by one second, so posted delays come due while
            // the wall-clock minute passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            device.backend.state.gpsGroups.isNotEmpty()
        }
        // single() also asserts that exactly one GPS group was posted. coordenadas is read as a
        // list of maps, as the backend decoded the JSON.
        val coordenadas = device.backend.state.gpsGroups.values.single().second["coordenadas"] as List<*>
        // The last coordinate is the newest fix. Its latitude is read through toString, so any
        // decoded numeric type compares within 1e-6.
        assertEquals(19.4326, ((coordenadas.last() as Map<*, *>)["ubicacion"] as Map<*, *>)["latitude"].toString().toDouble(), 1e-6)
    }
}
