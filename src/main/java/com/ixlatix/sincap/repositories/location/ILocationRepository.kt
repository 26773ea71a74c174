/*
 * Declares a location repository that is also state-controlled and listens for sync requests.
 * Every operation except getNullLocation takes a log source. getCurrentLocation may return null,
 * whereas getNullLocation always returns a non-null value.
 */
package com.ixlatix.sincap.repositories.location

import com.ixlatix.sincap.repositories.location.valueobjects.LocationGroupStateModel
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarRequestListener

interface ILocationRepository : IStateControlledObject, ISincronizarRequestListener {
    suspend fun cerrarRuta(logSource: ILogSource)
    fun getCurrentLocation(logSource: ILogSource): LocationItemValueObject?
    fun getNullLocation(): LocationItemValueObject
    fun getLocationGroupState(logSource: ILogSource): List<LocationGroupStateModel>
}
