/*
 * Declares the contract for adding a closed group of visits, tagged with a reception id, to a
 * persisted history.
 */
package com.ixlatix.sincap.repositories.visitashistorico

import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IVisitasHistoricoRepositorio : IStateControlledObject {
    suspend fun agregarGrupoVisitasPorCierre(idRecepcion:String ,visitas: List<VisitaStorable>, logSource: ILogSource)
}
