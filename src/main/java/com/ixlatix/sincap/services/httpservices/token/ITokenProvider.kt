package com.ixlatix.sincap.services.httpservices.token

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Holds the token of the last successful login, in memory only.
 */
interface ITokenProvider : IStateControlledObject {
    /**
     * Value for the Authorization header ("<tokenType> <token>"), or an empty string before any
     * login.
     */
    fun getToken(): String

    fun setToken(token: LoginResponseDto, logSource: ILogSource)
}
