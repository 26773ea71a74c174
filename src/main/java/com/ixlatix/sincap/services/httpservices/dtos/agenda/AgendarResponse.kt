package com.ixlatix.sincap.services.httpservices.dtos.agenda

data class AgendarResponse(
    val message: String
)
