/*
 * Persisted record of the last authenticated user, or null when none.
 */
package com.ixlatix.sincap.repositories.authentication.storables

data class AuthenticationStorable(val lastAuthenticatedUser: String?)
