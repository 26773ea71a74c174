/*
 * Replaces LocationServices so that getFusedLocationProviderClient returns a dynamic proxy
 * supporting only requesting and removing updates. Registrations go into one map from callback to
 * looper, shared by every proxy. publish posts a single-location result to each registered
 * callback, which runs when its looper next runs.
 */
package com.ixlatix.sincap.jobs

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's fused location provider (Play services, which Robolectric lacks): it keeps the
 * callbacks the app registers, and [publish] hands them a fix on the looper each was given.
 */
@Implements(LocationServices::class)
class ShadowFusedLocationProvider {
    companion object {
        /**
         * Lives in the companion, so it outlasts any one client; a callback registered twice keeps
         * its latest looper.
         */
        private val callbacks = mutableMapOf<LocationCallback, Looper>()

        /**
         * The map is copied under the lock, so callbacks that register or remove during delivery
         * don't disturb the loop.
         */
        fun publish(location: Location) = synchronized(callbacks) { callbacks.toMap() }.forEach { (callback, looper) ->
            Handler(looper).post { callback.onLocationResult(LocationResult.create(listOf(location))) }
        }

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = Proxy.newProxyInstance(
            FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
        ) { _, method, arguments ->
            val args = arguments.orEmpty()
            synchronized(callbacks) {
                // Only a requestLocationUpdates call with the callback second and the looper third
                // fits these casts; any other method throws.
                when (method.name) {
                    "requestLocationUpdates" -> callbacks[args[1] as LocationCallback] = args[2] as Looper
                    "removeLocationUpdates" -> callbacks.remove(args[0])
                    else -> throw UnsupportedOperationException(method.name)
                }
            }
            // Each supported call answers with an already completed task holding null.
            Tasks.forResult<Void>(null)
        } as FusedLocationProviderClient
    }
}
