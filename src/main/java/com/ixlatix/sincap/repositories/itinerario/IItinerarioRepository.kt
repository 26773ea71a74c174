/*
 * Declares a repository that exposes delivery addresses as an observable list and looks one up by
 * id, on top of what IStateControlledObject requires.
 */
package com.ixlatix.sincap.repositories.itinerario

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import kotlinx.coroutines.flow.StateFlow

public interface IItinerarioRepository : IStateControlledObject {
    public fun getDireccionesEntrega(): StateFlow<List<DireccionEntregaValueObject>>

    public fun getDireccionEntregaById(
        idDireccionEntrega: Int,
        logSource: ILogSource
    ): DireccionEntregaValueObject
}
