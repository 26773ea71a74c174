/*
 * Response listing the delivery addresses already scheduled for one day.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda

import java.time.LocalDate

data class DireccionesEntregaAgendadasResponse(
    val dia: LocalDate,
    val direccionesEntrega: List<DireccionEntregaLimitedDto>
)
