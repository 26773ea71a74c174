/*
 * Contract for the delivery-address detail screen. The UI reads the address, current location and
 * distance as StateFlows, asks for an address to be loaded by id, starts a visit for the loaded
 * address and navigates back. It also takes on the base, state-controlled and shared view model
 * contracts.
 */
package com.ixlatix.sincap.viewmodels.itinerario

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.services.bootstrap.ISharedViewModel
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel
import kotlinx.coroutines.flow.StateFlow

interface IDireccionEntregaDetailViewModel : IBaseViewModel, IStateControlledObject, ISharedViewModel {
    abstract val direccionEntrega: StateFlow<DireccionEntregaValueObject?>

    abstract val currentLocation: StateFlow<LocationItemValueObject?>

    abstract val distancia: StateFlow<Int?>

    abstract fun loadDireccionEntrega(idDireccionEntrega: Int)

    abstract fun startVisit()

    abstract fun goBackState()
}
