/*
 * Contract for a GPS source. start begins updates from the given settings, stop ends them, and
 * subscribed listeners receive each batch of locations; every call takes a log source.
 */
package com.ixlatix.sincap.services.location

import com.ixlatix.sincap.services.location.valueobjects.GpsSettingsValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface ILocationService: IStateControlledObject {

    fun subscribeForGpsUpdate(listener: ILocationUpdateListener, logSource: ILogSource)
    fun unsubscribeForGpsUpdate(listener: ILocationUpdateListener, logSource: ILogSource)
    fun start(settings: GpsSettingsValueObject, logSource: ILogSource);
    fun stop(logSource: ILogSource);
}
