/*
 * Declares the date-based suspend operations of the agenda repository, which is also an
 * IStateControlledObject. Two read calls return the delivery addresses and the address groups for
 * a date. A third call stores the chosen addresses for a day. The read calls take a
 * progressCallback for text updates, and all three take an ILogSource.
 */
package com.ixlatix.sincap.repositories.agenda

import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpTimeOutException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import java.time.LocalDate

interface IAgendaRepositorio : IStateControlledObject {
    /**
     * The throws list includes Throwable, so a Java caller must handle any exception, not only the
     * HTTP ones listed.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getDireccionEntregaParaFecha(fecha: LocalDate, progressCallback: (String) -> Unit, logSource: ILogSource): List<AgendaDireccionEntrega>
    /**
     * Returns GrupoDireccionEntrega items that each hold their own address list and group-level
     * selection state.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getGrupos(fecha: LocalDate, progressCallback: (String) -> Unit, logSource: ILogSource): List<GrupoDireccionEntrega>
    /**
     * Takes a list of addresses and does not return a value.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun guardarAgendaParaFecha(
        dia: LocalDate,
        direccionesSeleccionadas: List<AgendaDireccionEntrega>,
        logSource: ILogSource
    )
}
