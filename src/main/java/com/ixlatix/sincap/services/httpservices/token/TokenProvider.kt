/*
 * Keeps the latest login response in one shared instance and turns it into the Authorization
 * header value on request.
 */
package com.ixlatix.sincap.services.httpservices.token

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import com.ixlatix.sincap.services.log.logsource.ILogSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TokenProvider private constructor() : ITokenProvider {
    private val logSourceName = this::class.java.simpleName

    // Nothing is restored from storage, so the provider is loaded from the start.
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Volatile so that a token set on one thread is seen by getToken on another without locking.
     */
    @Volatile
    private var token: LoginResponseDto? = null

    override fun getToken(): String = token?.tokenForHeader ?: ""

    override fun setToken(token: LoginResponseDto, logSource: ILogSource) {
        this.token = token
        // The log line carries only the token type and its lifetime, not the token itself.
        logSource.createLogSource(logSourceName)
            .debug("Token of type ${token.tokenType} set, expires in ${token.expiresInSeconds} s")
    }

    companion object {
        @Volatile
        private var instance: TokenProvider? = null

        /**
         * Double-checked lazy creation; the private constructor leaves this as the only way to get
         * an instance.
         */
        fun getInstance(): TokenProvider {
            return instance ?: synchronized(this) {
                instance ?: TokenProvider().also { instance = it }
            }
        }
    }
}
