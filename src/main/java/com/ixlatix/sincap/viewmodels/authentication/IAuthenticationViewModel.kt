/*
 * Contract for the authentication view model, adding user validation and settings navigation to
 * its state and base contracts.
 */
package com.ixlatix.sincap.viewmodels.authentication

import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.common.IBaseViewModel

interface IAuthenticationViewModel : IStateControlledObject, IBaseViewModel {
    fun validateUser(userName: String, password: String)
    fun navigateToSettings()
}
