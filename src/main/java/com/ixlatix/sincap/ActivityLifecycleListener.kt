/*
 * Logs each activity lifecycle callback through a named logger with a fixed prefix, and keeps a
 * count of started activities. getInstance creates the one instance lazily with double-checked
 * locking. The ILogSource passed on the first successful call is the one that is kept, and later
 * arguments are ignored. The counter is updated only from onActivityStarted and onActivityStopped.
 */
package com.ixlatix.sincap

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.ixlatix.sincap.services.log.logsource.ILogSource

/**
 * The constructor is private, so instances come only from getInstance.
 */
class ActivityLifecycleListener private constructor (
    private val logSource: ILogSource
): Application.ActivityLifecycleCallbacks {

    /**
     * The logger is named after the runtime class's simple name, so each message carries both that
     * name and logPrefix.
     */
    private val logger = logSource.createLogSource(this::class.java.simpleName)
    private val logPrefix = "[ActivityLifecycleListener]:"
    /**
     * Goes up only in onActivityStarted and down only in onActivityStopped, so a pause and resume
     * without a stop leaves it unchanged. Updates are not synchronized.
     */
    var activitiesInForeGround = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logger.information("$logPrefix onActivityCreated at ${activity.localClassName}")
    }

    override fun onActivityStarted(activity: Activity) {
        activitiesInForeGround++
        logger.information("$logPrefix onActivityStarted at ${activity.localClassName}")
    }

    override fun onActivityResumed(activity: Activity) {
        logger.information("$logPrefix onActivityResumed at ${activity.localClassName}")
    }

    override fun onActivityPaused(activity: Activity) {
        logger.information("$logPrefix onActivityPaused at ${activity.localClassName}")
    }

    override fun onActivityStopped(activity: Activity) {
        // Each stop undoes exactly one increment from onActivityStarted, so a started-then-stopped
        // activity returns the count to its previous value.
        activitiesInForeGround--
        logger.information("$logPrefix onActivityStopped at ${activity.localClassName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logger.information("$logPrefix onActivitySaveInstanceState at ${activity.localClassName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.information("$logPrefix onActivityDestroyed at ${activity.localClassName}")
    }
    companion object {
        /**
         * Volatile makes a write inside the lock visible to threads that read instance outside it.
         */
        @Volatile
        private var instance: ActivityLifecycleListener? = null
        /**
         * The first check skips locking once an instance exists. The second check, inside the
         * lock, keeps two threads racing past the first check from each building one.
         */
        fun getInstance(logSource: ILogSource) =
            instance ?: synchronized(this) {
                instance ?: ActivityLifecycleListener(logSource).also { instance = it }
            }
    }
}
