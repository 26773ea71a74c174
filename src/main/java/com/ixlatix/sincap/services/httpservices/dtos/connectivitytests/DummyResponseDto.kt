package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests

data class DummyResponseDto(
    val text: String
)
