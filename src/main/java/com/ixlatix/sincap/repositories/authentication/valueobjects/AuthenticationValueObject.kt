package com.ixlatix.sincap.repositories.authentication.valueobjects

/**
 *
 * AuthenticationValueObject
 * Represents the authentication state: whether a User is logged
 * and, if any, the AuthenticatedUser.
 *
 */
data class AuthenticationValueObject(
    val isUserLogged: Boolean,
    val authenticatedUser: AuthenticatedUser?
)
