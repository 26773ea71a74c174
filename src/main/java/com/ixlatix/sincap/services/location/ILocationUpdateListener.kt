/*
 * Callback that receives each batch of locations with a log source to log through.
 */
package com.ixlatix.sincap.services.location

import android.location.Location
import com.ixlatix.sincap.services.log.logsource.ILogSource

interface ILocationUpdateListener {
    fun onLocationUpdated(locations: List<Location>, logSource: ILogSource)
}
