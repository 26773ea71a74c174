/*
 * Declares the state and actions of an agenda-editing view model. Its state covers
 * delivery-address groups filtered by a search query and the date being edited, which may be null.
 * Its actions load a date, change the query, collapse groups, and select whole groups or single
 * addresses within a group, then save the agenda or cancel.
 */
package com.ixlatix.sincap.viewmodels.agenda

import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel

import java.time.LocalDate

import kotlinx.coroutines.flow.StateFlow

interface IEditarAgendaViewModel: IStateControlledObject, IBaseViewModel {
    fun guardarAgendaParaFecha()
    fun cancel()

    // Estado observable
    val filteredGrupos: StateFlow<List<GrupoDireccionEntrega>>
    val searchQuery: StateFlow<String>
    val fechaSeleccionada: StateFlow<LocalDate?>

    // Acciones
    fun updateSearchQuery(query: String)
    fun toggleGrupoCollapse(grupoDireccionEntrega: GrupoDireccionEntrega)
    fun onGrupoSelectionChange(grupoDireccionEntrega: GrupoDireccionEntrega)
    fun onDireccionSelectionChange(grupoDireccionEntrega: GrupoDireccionEntrega, direccionEntrega: AgendaDireccionEntrega)

    fun loadFecha(fecha: LocalDate)
}
