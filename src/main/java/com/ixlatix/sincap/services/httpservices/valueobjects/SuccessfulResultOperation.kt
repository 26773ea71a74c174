package com.ixlatix.sincap.services.httpservices.valueobjects

/**
 * Body of a successful call together with its HTTP status code.
 */
data class SuccessfulResultOperation<T>(
    val response: T,
    val resultCode: Int
)
