/*
 * Carries availability and started flags for one day, with a message, and has no logic.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia

import java.time.LocalDate

data class RutaDiaEstatusResponse(
        val estaDisponible: Boolean,
        val estaIniciada: Boolean,
        val dia: LocalDate,
        val mensaje: String
)
