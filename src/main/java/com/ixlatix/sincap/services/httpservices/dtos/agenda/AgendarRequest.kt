/*
 * Request pairing one day with the delivery-address ids to schedule.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda

import java.time.LocalDate

data class AgendarRequest(
    val dia: LocalDate,
    val idDireccionesEntrega: List<Int>
)
