package com.ixlatix.sincap.repositories.authentication.valueobjects

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto

/**
 *
 * AuthenticatedUser
 * User credentials and device of the logged user
 * LoginResponse Contains the data returned by the login
 *
 */
data class AuthenticatedUser(
    val userName : String,
    val password : String,
    val deviceId : String,
    val loginResponse: LoginResponseDto
)
