/*
 * Sends screen views and custom events to Firebase Analytics through one shared instance. Each
 * call builds a Bundle from its arguments and hands the event to the Firebase analytics entry
 * point. It then writes an information line through a child log source named after the class. An
 * exception from building or sending is caught and written as an error line, so it does not reach
 * the caller. Loaded state always reads as true.
 */
package com.ixlatix.sincap.services.metrics.screens

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.services.log.logsource.ILogSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Firebase Analyticas Implementation object.
 * */
class FirebaseAnalyticsWrapper private constructor() : IFirebaseAnalyticsWrapper {

    /**
     * The runtime class's simple name is used as the child log source name for every call.
     */
    private val logSourceName = javaClass.simpleName

    companion object {
        @Volatile
        private var instance: FirebaseAnalyticsWrapper? = null

        /**
         * Gets the singleton instance.
         */
        fun getInstance(): FirebaseAnalyticsWrapper {
            // The volatile field makes a published instance visible to other threads. The second
            // null check inside synchronized stops two threads that both saw null from each
            // creating an instance.
            return instance ?: synchronized(this) {
                instance ?: FirebaseAnalyticsWrapper().also { instance = it }
            }
        }
    }

    override val isStateLoaded: StateFlow<Boolean>
        // Always reports loaded, returning a new flow on every read.
        get() = MutableStateFlow(true)

    override fun logScreenView(screenName: String, screenClass: String, logSource: ILogSource) {
        // This lookup and the log source creation sit before the try, so exceptions from them are
        // not caught here.
        val analytics = Firebase.analytics
        val logger = logSource.createLogSource(logSourceName)
        try {
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
                // An empty user name leaves the username key out of the bundle entirely.
                if (AppGlobalData.userName.isNotEmpty()) {
                    putString("username", AppGlobalData.userName)
                }
            }
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
            logger.information("Screen view logged: $screenName")
        } catch (e: Exception) {
            logger.error("Failed to log screen view: ${e.message}", e)
        }
    }

    override fun logEvent(eventName: String, params: Map<String, Any?>, logSource: ILogSource) {
        val logger = logSource.createLogSource(logSourceName)
        val analytics = Firebase.analytics
        try {
            val bundle = Bundle().apply {
                // Only String, Int, Long, Double and Boolean values are copied. Nulls and other
                // types are dropped without notice, so for a = 1, b = null, c = 2.5f the bundle
                // holds only a.
                params.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key, value)
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is Double -> putDouble(key, value)
                        is Boolean -> putBoolean(key, value)
                    }
                }
            }
            // The event name is passed through as given, with no checking here.
            analytics.logEvent(eventName, bundle)
            logger.information("Event logged: $eventName")
        } catch (e: Exception) {
            logger.error("Failed to log event: ${e.message}", e)
        }
    }
}
