/*
 * Declares the navigation contract: a back stack of StateItem values, with the current one exposed
 * as a state flow, and each operation taking an ILogSource.
 */
package com.ixlatix.sincap.repositories.navigation

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.state.StateItem
import com.ixlatix.sincap.services.store.IStateControlledObject
import kotlinx.coroutines.flow.MutableStateFlow

interface INavigationRepository : IStateControlledObject{

    fun clearBackStack(logSource: ILogSource)

    suspend fun goBackState(logSource: ILogSource): Boolean

    /**
     * preExecutionCallback is optional and defaults to null, so callers may omit it.
     */
    suspend fun transitionToNextState(nextState : StateItem, logSource: ILogSource, preExecutionCallback : (suspend () -> Unit)? = null)

    suspend fun preventBack(state : StateItem, logSource: ILogSource)

    suspend fun allowBack(state : StateItem, logSource: ILogSource)

    /**
     * This is a MutableStateFlow, so holders can write it directly as well as collect it.
     */
    val currentState: MutableStateFlow<StateItem>
}
