/*
 * Process-wide wrapper around the fused location provider that starts and stops one stream of
 * location updates and fans each result out to subscribed listeners. start builds a
 * LocationRequest from the GPS settings and registers a single callback on the main looper; stop
 * removes it. isRunning turns a repeated start or stop into a no-op. Listeners can subscribe or
 * unsubscribe whether or not updates are running, and they stay subscribed across stop and start.
 */
package com.ixlatix.sincap.services.location

import android.app.Application
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.ixlatix.sincap.services.location.valueobjects.GpsSettingsValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.TimeUnit

class LocationService private constructor(
    private val application: Application,
    private val logSourceFactory: ILogSourceFactory
) : ILocationService {

    val logSourceName = "LocationService";
    /**
     * Reports loaded at once, since nothing here loads asynchronously.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Created once from the application and reused for every start and stop.
     */
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)

    /**
     * A set, so subscribing the same listener twice is ignored. It is unsynchronized; updates
     * are delivered over a copy, so a listener may unsubscribe inside onLocationUpdated.
     */
    private val listeners = mutableSetOf<ILocationUpdateListener>()

    /**
     * A single callback object lets stop remove exactly the registration that start made.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val logSource = logSourceFactory.createLogSource(logSourceName)
            // One result can carry several locations when updates are batched under
            // maxUpdateDelay, so listeners get the whole list.
            logSource.information("New locations received ${result.locations.size}, publishing to listeners")
            listeners.toList().forEach { listener ->
                listener.onLocationUpdated(result.locations, logSource)
            }
        }
    }

    /**
     * Guards against registering the callback twice. It is set only after requestLocationUpdates
     * returns and is cleared in stop.
     */
    private var isRunning = false

    companion object {
        @Volatile
        private var instance: LocationService? = null

        fun getInstance(
            application: Application,
            logSourceFactory: ILogSourceFactory
        ): LocationService {
            // Double-checked locking; after the first call, later arguments are ignored and the
            // same instance is returned.
            return instance ?: synchronized(this) {
                instance ?: LocationService(application, logSourceFactory).also {
                    instance = it
                }
            }
        }
    }

    override fun subscribeForGpsUpdate(
        listener: ILocationUpdateListener,
        logSource: ILogSource,
    ) {
        // Derives a child log source named after this service from the caller's log source.
        var logSource = logSource.createLogSource(logSourceName)
        // Adding a listener that is already subscribed leaves the set unchanged, so the logged
        // count does not grow.
        listeners.add(listener)
        logSource.information("Listener subscribed. Total listeners: ${listeners.size}")
    }

    override fun unsubscribeForGpsUpdate(
        listener: ILocationUpdateListener,
        logSource: ILogSource
    ) {
        var logSource = logSource.createLogSource(logSourceName)
        // Removing a listener that was never subscribed changes nothing.
        listeners.remove(listener)
        logSource.information("Listener unsubscribed. Total listeners: ${listeners.size}")
    }

    override fun start(
        settings: GpsSettingsValueObject,
        logSource: ILogSource
    ) {
        var logSource = logSource.createLogSource(logSourceName)
        logSource.information("Start location service received.")
        // This check comes before the enabled flag, so a running service keeps running even if the
        // new settings disable GPS.
        if (isRunning) {
            logSource.warning("Location service already started.")
            return
        }
        // Disabled settings end start quietly without registering anything, and isRunning stays
        // false.
        if (!settings.isEnabled) {
            logSource.information("GPS is disabled in settings.")
            return
        }

        logSource.information("GPS Settings  ${settings.toString()} ")

        val request = createLocationRequest(settings)
        try {
            // Callbacks are delivered on the main looper whatever thread calls start.
            fusedLocationClient.requestLocationUpdates(
                request,
                locationCallback,
                Looper.getMainLooper()
            )
            // Set only after the request returns, so a SecurityException leaves the service not
            // running and start can be tried again.
            isRunning = true
            logSource.information("Started location updates.")
        } catch (e: SecurityException) {
            logSource.error("Missing location permissions.", e)
            throw e;
        }
    }

    override fun stop(logSource: ILogSource) {
        var logSource = logSource.createLogSource(logSourceName)
        logSource.information("Stopped location updates.")

        // Calling stop without a prior successful start only logs a warning.
        if (!isRunning) {
            logSource.warning("Location service is not running.")
            return
        }
        // Removes the callback object that start registered. Listeners remain subscribed for a
        // later start.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        isRunning = false
    }

    /**
     * Seconds from the settings become milliseconds. For example, intervalSecs 10,
     * minUpdateIntervalSecs 5 and maxUpdateDelaySecs 60 give a 10000 ms target interval. Updates
     * then come no closer than 5000 ms, and delivery may be batched for up to 60000 ms.
     */
    private fun createLocationRequest(settings: GpsSettingsValueObject): LocationRequest {
        return LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            TimeUnit.SECONDS.toMillis(settings.intervalSecs.toLong())
        ).apply {
            setMinUpdateIntervalMillis(TimeUnit.SECONDS.toMillis(settings.minUpdateIntervalSecs.toLong()))
            setMaxUpdateDelayMillis(TimeUnit.SECONDS.toMillis(settings.maxUpdateDelaySecs.toLong()))
        }.build()
    }
}
