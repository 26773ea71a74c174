/*
 * Wraps an optional day-route response so it can be stored and serialized as one object.
 */
package com.ixlatix.sincap.repositories.rutadia.storables

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse

data class RutaDiaStorable(
    val rutaDiaResponse: RutaDiaResponse?
)
