/*
 * Contract for the itinerary list screen. It exposes the delivery addresses as a StateFlow list,
 * offers a data refresh, and navigates either to the end-of-route flow or to the detail of one
 * chosen address.
 */
package com.ixlatix.sincap.viewmodels.itinerario

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.services.bootstrap.ISharedViewModel
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel
import kotlinx.coroutines.flow.StateFlow

interface IItinerarioViewModel: IBaseViewModel, IStateControlledObject, ISharedViewModel {
    abstract val direccionesEntrega: StateFlow<List<DireccionEntregaValueObject>>

    abstract fun refrescarDatos()

    abstract fun navigateToTerminateRoute()

    abstract fun navigateToDetail(direccionEntrega: DireccionEntregaValueObject)
}
