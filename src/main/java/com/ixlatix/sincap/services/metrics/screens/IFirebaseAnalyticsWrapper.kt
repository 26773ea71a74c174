package com.ixlatix.sincap.services.metrics.screens

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Interface to represent a Firebase Analytics Wrapper.
 * */
interface IFirebaseAnalyticsWrapper : IStateControlledObject {

    /**
     * Logs a screen view event.
     * @param screenName the name of the screen.
     * @param screenClass the class of the screen to be logged.
     * @param logSource the source of the log used.
     * */
    fun logScreenView(screenName: String, screenClass: String, logSource: ILogSource)

    /**
     * Logs a generic event.
     * @param eventName the name to be recorded in the event.
     * @param params data to be recorded in the event.
     * @param logSource the source of the log used.
     * */
    fun logEvent(eventName: String, params: Map<String, Any?> = emptyMap(), logSource: ILogSource)
}
