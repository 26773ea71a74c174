/*
 * Android foreground service that, on creation, registers a low-importance notification channel,
 * builds an ongoing silent notification and promotes itself to the foreground with it. Tapping the
 * notification relaunches MainActivity as a fresh task. It holds no location logic of its own; it
 * supplies the visible notification that keeps the app running with raised priority. Logging is
 * optional: when the application is not a SinCapApplication the factory is null and every log call
 * is skipped, while errors are still rethrown.
 */
package com.ixlatix.sincap.services.location

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import com.ixlatix.sincap.MainActivity
import com.ixlatix.sincap.R
import com.ixlatix.sincap.SinCapApplication
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory

class LocationForegroundService : LifecycleService() {

    private val logSourceName = this::class.java.simpleName
    // Access logSourceFactory from the Application class (read once attached, not at construction)
    private val logSourceFactory: ILogSourceFactory?
        get() = (application as? SinCapApplication)?.logSourceFactory

    companion object {
        /**
         * This id ties the notification built in createNotification to the channel registered in
         * createNotificationChannel, so both must use the same string.
         */
        private const val NOTIFICATION_CHANNEL_ID = "gps_tracking_channel"
        /**
         * startForeground requires a nonzero notification id.
         */
        private const val NOTIFICATION_ID = 2
    }

    /**
     * Android expects startForeground soon after a service is started as a foreground service, and
     * calling it in onCreate does that before any command arrives. A failure is logged and
     * rethrown rather than swallowed.
     */
    override fun onCreate() {
        super.onCreate()
        val logSource = logSourceFactory?.createLogSource(logSourceName)
        try {
            logSource?.information("Registrando servicio de fondo para mantener prioridad de ejecución")

            val notification = createNotification()
            logSource?.information("Notification created successfully")

            startForeground(NOTIFICATION_ID, notification)
            logSource?.information("Foreground service started with notification ID: $NOTIFICATION_ID")
        } catch (e: Exception) {
            logSource?.error("Error starting foreground service", e)
            throw e
        }
    }

    private fun createNotification(): android.app.Notification {
        val logSource = logSourceFactory?.createLogSource(logSourceName)
        try {
            // The channel is registered before building so that the notification's channel id
            // refers to an existing channel on Android 8 and later.
            createNotificationChannel()

            val notificationIntent = Intent(this, MainActivity::class.java)
            notificationIntent.action = Intent.ACTION_MAIN
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // With NEW_TASK plus CLEAR_TASK, a tap replaces any existing task with a fresh
            // MainActivity.
            notificationIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            // Request code 0 with UPDATE_CURRENT reuses one PendingIntent for this intent. A
            // mutability flag such as IMMUTABLE is required on Android 12 and later.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Ongoing and no auto-cancel keep the notification from being dismissed. IMMEDIATE
            // shows it without the delay the system may apply to foreground-service notifications,
            // and cleared sound and vibration keep it silent.
            return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_text))
                .setSmallIcon(R.drawable.ic_location)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setAutoCancel(false)
                .setSound(null)
                .setVibrate(null)
                .build()
        } catch (e: Exception) {
            logSource?.error("Error creating notification", e)
            throw e
        }
    }

    /**
     * Runs on every service creation; re-creating a channel with an existing id does not add a
     * duplicate.
     */
    private fun createNotificationChannel() {
        val logSource = logSourceFactory?.createLogSource(logSourceName)
        try {
            val name = getString(R.string.notification_channel_name)
            val description = getString(R.string.notification_channel_description)

            // Importance, sound and vibration are fixed when the channel is first created; later
            // calls with the same id only update its name and description.
            val channel = android.app.NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                name,
                android.app.NotificationManager.IMPORTANCE_LOW
            ).apply {
                this.description = description
                setShowBadge(false)
                enableVibration(false)
                setSound(null, null)
            }

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
            logSource?.information("Notification channel created successfully")
        } catch (e: Exception) {
            logSource?.error("Error creating notification channel", e)
            throw e
        }
    }
}
