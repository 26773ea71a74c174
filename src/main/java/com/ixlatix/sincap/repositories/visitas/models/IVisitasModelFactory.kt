/*
 * Builds a new VisitaModel from a delivery address as a suspending call, and the factory is itself
 * a state-controlled object.
 */
package com.ixlatix.sincap.repositories.visitas.models

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IVisitasModelFactory : IStateControlledObject {
    suspend fun crearNuevaVisitaModel(
        direccionEntrega: DireccionEntregaValueObject,
        logSource: ILogSource
    ): VisitaModel
}
