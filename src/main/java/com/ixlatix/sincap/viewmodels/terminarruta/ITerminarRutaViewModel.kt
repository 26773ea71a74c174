/*
 * Contract for the route-closing screen's view model: it exposes sync state and sync errors, and
 * offers actions to load pending documents, sync, request route closing and navigate back.
 */
package com.ixlatix.sincap.viewmodels.terminarruta

import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.valueobjects.EstadoSincronizacion

import kotlinx.coroutines.flow.StateFlow

interface ITerminarRutaViewModel : IBaseViewModel, IStateControlledObject {
    val estadoSincronizacion: StateFlow<EstadoSincronizacion>
    /**
     * Nullable, so null stays distinct from an empty error list.
     */
    val documentosConErrorSincronizacion: StateFlow<List<Throwable>?>

    fun getPendingDocuments()
    fun sincronizarDocumentos()
    fun solicitarCerrarRuta()
    fun navigateBack()
}
