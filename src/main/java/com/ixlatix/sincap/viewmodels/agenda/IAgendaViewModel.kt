/*
 * Contract for the agenda screen. It exposes the selected date and that day's delivery addresses
 * as observable state, plus actions to change the date and reload, edit the day, or go back.
 */
package com.ixlatix.sincap.viewmodels.agenda

import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel

import java.time.LocalDate

import kotlinx.coroutines.flow.StateFlow

interface IAgendaViewModel: IStateControlledObject, IBaseViewModel {
    val direccionesEntrega: StateFlow<List<AgendaDireccionEntrega>>
    val fechaSeleccionada: StateFlow<LocalDate>

    fun updateFechaAndRefresh(fecha: LocalDate)
    fun editarDia()
    fun goBackState()
}
