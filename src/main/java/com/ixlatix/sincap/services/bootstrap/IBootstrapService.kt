/*
 * Declares a state-controlled bootstrap service that starts loading from a log source and exposes
 * flows for the current action, the last error and whether loading finished.
 */
package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

import kotlinx.coroutines.flow.StateFlow

interface IBootstrapService: IStateControlledObject {

    val currentAction: StateFlow<String>

    val error: StateFlow<Throwable?>

    val isLoaded: StateFlow<Boolean>

    fun start(logSource: ILogSource)

    suspend fun loadPendingInstances(callbackAction: (String) -> Unit, logSource: ILogSource)

}
