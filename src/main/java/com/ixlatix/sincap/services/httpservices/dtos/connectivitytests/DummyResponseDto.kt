package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests

/**
 * Server answer to api/Dummy, used to test the connection.
 */
data class DummyResponseDto(
    val text: String
)
