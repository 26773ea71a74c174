/*
 * Exposes whether an object's state has loaded, as an observable StateFlow.
 */
package com.ixlatix.sincap.services.store

import kotlinx.coroutines.flow.StateFlow

interface IStateControlledObject {
    val isStateLoaded : StateFlow<Boolean>
}
