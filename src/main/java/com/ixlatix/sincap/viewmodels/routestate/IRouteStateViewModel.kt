/*
 * Contract for a view model that loads a RutaDiaEstatusResponse and publishes it, or the failure
 * met while loading, as state flows, and that also takes part in store state control.
 */
package com.ixlatix.sincap.viewmodels.routestate

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel
import kotlinx.coroutines.flow.StateFlow

interface IRouteStateViewModel: IBaseViewModel, IStateControlledObject {
    fun initRouteState()

    fun loadRouteState()

    val rutaDiaEstatus: StateFlow<RutaDiaEstatusResponse?>

    val errorWhileGettingRouteSate: StateFlow<Throwable?>
}
