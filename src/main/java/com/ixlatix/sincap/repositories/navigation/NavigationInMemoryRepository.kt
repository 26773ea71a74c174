/*
 * Keeps the app's navigation state in memory. A MutableStateFlow holds the current StateItem, and
 * a list acts as a back stack of earlier states. transitionToNextState pushes the current state
 * onto the stack when its addToBackstack flag is set, then publishes the new state. goBackState
 * pops the last pushed state back into the flow. preventBack and allowBack rebuild the current
 * item with a changed back-press flag, which goBackState checks before popping. Transitions and
 * pops run under the shared mutex, while the flag updates do not take it.
 */
package com.ixlatix.sincap.repositories.navigation

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.services.state.StateItem
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class NavigationInMemoryRepository private constructor(): IStateControlledObject, INavigationRepository {

    companion object{
        @Volatile
        private var INSTANCE: NavigationInMemoryRepository? = null
        /**
         * The volatile read skips the lock once an instance exists. The second check inside
         * synchronized stops two threads that both saw null from each creating an instance.
         */
        fun getInstance(): NavigationInMemoryRepository {
            return INSTANCE?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = NavigationInMemoryRepository()
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

    /**
     * Starts at GlobalStates.authenticationState, so before any transition that item is current.
     * It is pushed onto the stack only if its addToBackstack flag is true.
     */
    private val _currentState = MutableStateFlow(GlobalStates.authenticationState)
    override val currentState: MutableStateFlow<StateItem> = _currentState

    /**
     * Holds earlier states in push order, and goBackState restores the last element. Only states
     * whose addToBackstack was true when they were left are stored here.
     */
    private val backstack = mutableListOf<StateItem>()
    val mutex = Mutex()

    /**
     * Each read builds a new flow holding true, so this repository reports itself as loaded from
     * construction.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    override suspend fun transitionToNextState(nextState: StateItem, logSource: ILogSource, preExecutionCallback: (suspend () -> Unit)?) {

        val loggingSource = logSource.createLogSource(this::class.java.simpleName)

        // preExecutionCallback runs inside the lock, before the stack and the current state
        // change, so it still sees the state being left.
        mutex.mutexSafeRun(logSource = loggingSource) {
            loggingSource.information("Cambiando estado a Id ${nextState.state} con ruta: ${nextState.route} ")

            preExecutionCallback?.invoke()
            addNewState(nextState, loggingSource)
        }
    }

    /**
     * Agregamos el nuevo estado de acuerdo a la lógica de backstack
     * 1.Si el estado actual lo permite, lo agregamos al backstack
     * 2.Asignar el nuevo estado
     *
     */
    private fun addNewState(newState: StateItem, logger:ILogSource) {
        logger.information("asignando nuevo estado $newState")

        // Example: A (addToBackstack true) goes to B (false), then to C. The stack ends as [A], so
        // going back from C returns to A.
        if (_currentState.value.addToBackstack){
            backstack.add(_currentState.value)
        }

        _currentState.value = newState
    }

    override suspend fun preventBack(state: StateItem, logSource: ILogSource) {
        val loggingSource = logSource.createLogSource(this::class.java.simpleName)

        loggingSource.information("Previniendo opción de regresar para el estado ${state.state}, con ruta ${state.route}")

        val currentState = _currentState.value

        // Matches by state id only, and the caller's route and screenName are ignored. On a
        // mismatch nothing changes and only a warning is logged.
        if(currentState.state == state.state){
            loggingSource.information("Actualizando bandera para prevenir el regresar")

            // Copies state, route, addToBackstack and screenName, passes false as the fourth
            // argument, and emits the new item to collectors of currentState.
            _currentState.value =  StateItem(
                currentState.state,
                currentState.route,
                currentState.addToBackstack,
                false,
                currentState.screenName
            )
        }else{
            loggingSource.warning("Actualizar bandera de regresar (falso) de un estado diferente al actual, Actual: ${currentState.state} con ruta ${currentState.route} Solicitado desde : ${state.state}")
        }

    }

    override suspend fun allowBack(state: StateItem, logSource: ILogSource) {
        val loggingSource = logSource.createLogSource(this::class.java.simpleName)

        loggingSource.information("Permitiendo regresar para el estado ${state.state} ${state.route}")

        val currentState = _currentState.value

        if(currentState.state == state.state){

            loggingSource.information("Actualizando bandera para permitir regresar")

            // Same rebuild as in preventBack, with true as the fourth argument.
            _currentState.value =  StateItem(
                currentState.state,
                currentState.route,
                currentState.addToBackstack,
                true,
                currentState.screenName
            )
        }else{
            loggingSource.warning("Actualizar bandera de regresar para permitir regresar de un estado diferente al actual, Actual: ${currentState.state} con ruta ${currentState.route} Solicitado desde : ${state.state}")
        }
    }

    override suspend fun goBackState(logSource: ILogSource): Boolean{
        val loggingSource = logSource.createLogSource(this::class.java.simpleName)

        // Returns true without changing state, so the press counts as handled. The method returns
        // false only when the stack is empty.
        if(!_currentState.value.allowBackButtonPress){
            loggingSource.information("La ruta actual no permite regresar ${_currentState.value.state} con ruta ${_currentState.value.route}")
            return true
        }

        if (backstack.size == 0){
            loggingSource.information("No hay backstack estamos en home ${_currentState.value.state} con ruta ${_currentState.value.route}")
            return false
        }

        // The stack is checked again under the lock because another coroutine may pop between the
        // unlocked size check and acquiring the mutex. true is returned even if that recheck finds
        // the stack empty.
        mutex.mutexSafeRun(logSource = loggingSource) {
            if (backstack.isNotEmpty()){
                //El último estado ingresado debe ser removido
                val lastValue = backstack.removeAt(backstack.lastIndex)

                _currentState.value = lastValue
                logSource.information("Regresando al estado con id ${lastValue.state} con ruta ${lastValue.route}")
            }
        }
        return true
    }

    /**
     * Always throws, so the back stack shrinks only through goBackState.
     */
    override fun clearBackStack(logSource: ILogSource) {
        throw Throwable("Cannot clear backstack using NavigationInMemoryRepository ")
    }
}
