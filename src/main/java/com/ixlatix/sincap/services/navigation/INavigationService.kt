/*
 * Declares the navigation contract: implementations expose the current screen state as an
 * observable flow plus a storable snapshot, and move between screens through the navigate methods,
 * each of which takes an ILogSource. Being an IStateControlledObject, its state can also be
 * handled through that interface.
 */
package com.ixlatix.sincap.services.navigation

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.state.StateItem
import com.ixlatix.sincap.services.store.IStateControlledObject
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow

interface INavigationService : IStateControlledObject {
    /**
     * Because this is a MutableStateFlow, any holder of the interface can both collect state
     * changes and assign a new state.
     */
    val currentState: MutableStateFlow<StateItem>
    val currentStorableState: StateItem
    fun navigateToAgenda(logSource: ILogSource)
    fun navigateToEditarAgenda(fecha: LocalDate, logSource: ILogSource)
    @Throws(InterruptedException::class)
    fun navigateToItinerario(logSource: ILogSource)
    fun navigateToTerminateRoute(logSource: ILogSource)
    fun navigateToInternetSettings(logSource: ILogSource)
    fun navigateToSettings(logSource: ILogSource)
    fun navigateToSystem(logSource: ILogSource)
    fun navigateToForm(formId: String, logSource: ILogSource)
    fun navigateToDireccionEntregaDetail(idDireccionEntrega: Int, logSource: ILogSource)
    fun navigateToVisita(idVisita: String, logSource: ILogSource)
    @Throws(InterruptedException::class)
    fun navigateToRouteState(logSource: ILogSource)
    @Throws(InterruptedException::class)
    fun cerrarRuta(logSource: ILogSource)
    fun goBackState(logSource: ILogSource): Boolean
    fun allowBack(stateItem: StateItem, logSource: ILogSource)
}
