/*
 * Declares the visits repository contract: creating, cancelling and reading VisitaModel instances,
 * attaching form models built from schemes, saving state and closing a route. It is also a
 * state-controlled object and a sync-request listener, and it publishes the current visits through
 * a StateFlow. Mutating calls are suspending, while lookups are plain calls.
 */
package com.ixlatix.sincap.repositories.visitas

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarRequestListener
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.StateFlow

interface IVisitasRepository : IStateControlledObject, ISincronizarRequestListener {
    /* Functions */
    suspend fun cerrarRuta(idRecepcion: String, logSource: ILogSource)
    val ultimaSincronizacion: ZonedDateTime?
    suspend fun crearVisita(
        direccionEntrega: DireccionEntregaValueObject, logSource: ILogSource
    ): VisitaModel

    suspend fun cancelarVisita(idVisita: String, logSource: ILogSource)
    /**
     * Returns a non-null model, unlike a nullable lookup.
     */
    fun getVisita(idVisita: String, logSource: ILogSource): VisitaModel
    /**
     * Looks up by the Int delivery-address id, not the String visit id.
     */
    fun getVisitasByIdDireccionEntrega(idDireccionEntrega: Int): List<VisitaModel>
    suspend fun createModelFromSchemeForVisit(idVisita: String, formScheme: FormScheme, logSource: ILogSource)
    suspend fun saveCurrentState(logSource: ILogSource)

    /* Flows */
    val visitasStatesFlow: StateFlow<List<VisitaModel>>
}
