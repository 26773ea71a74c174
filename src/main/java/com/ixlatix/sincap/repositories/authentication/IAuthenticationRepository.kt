/*
 * Contract for an IStateControlledObject that exposes the login state as a flow, offers a
 * suspending login that may throw the declared HTTP exceptions, and gives the last and current
 * user names.
 */
package com.ixlatix.sincap.repositories.authentication

import com.ixlatix.sincap.repositories.authentication.valueobjects.AuthenticationValueObject
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import kotlinx.coroutines.flow.StateFlow

interface IAuthenticationRepository: IStateControlledObject {

    val authenticationObject: StateFlow<AuthenticationValueObject>

    @Throws(HttpWithErrorCodeException::class, HttpException::class)
    suspend fun login(
        userName: String,
        password: String,
        deviceId: String,
        logSource: ILogSource
    )

    /**
     * Null until a login succeeds or a stored name has been loaded.
     */
    val lastAuthenticatedUser: String?

    val currentUser: String
}
