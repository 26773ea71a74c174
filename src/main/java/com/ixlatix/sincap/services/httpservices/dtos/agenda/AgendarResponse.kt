package com.ixlatix.sincap.services.httpservices.dtos.agenda

/**
 * Server answer to api/Agenda/Agendar.
 */
data class AgendarResponse(
    val message: String
)
