/*
 * Keeps the app's navigation state: a current StateItem exposed as a flow and a backstack of
 * earlier items, stored together as one NavigationStorable under a fixed key. Building the single
 * instance launches an IO coroutine that loads the stored state, or a default, under the mutex and
 * then sets isStateLoaded, so callers should wait for that flag before trusting currentState.
 * transitionToNextState and goBackState change state under the same mutex and save after each
 * change. preventBack, allowBack and clearBackStack change and save without taking it.
 */
package com.ixlatix.sincap.repositories.navigation

import com.ixlatix.sincap.repositories.navigation.storable.NavigationStorable
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.services.state.StateItem
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

// Este repositorio no es thread-safe.
class NavigationRepository private constructor(
    val storeJsonObjectClient: IStoreStringObjectClient,
    val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    val logSourceFactory: ILogSourceFactory) : INavigationRepository {
    /**
     * The same key is used for loading and saving, so the repository reads and writes a single
     * stored record.
     */
    private val key = "NavigationRepository"
    /**
     * Stays false until loadState has applied the stored or default values; only loadState sets it
     * to true.
     */
    private val _isStateLoaded = MutableStateFlow(value = false)
    /**
     * This value lasts only until the load finishes, because loadState always replaces it with the
     * stored current state or with stateAfterLogin.
     */
    private val _currentState = MutableStateFlow(value = GlobalStates.authenticationState)
    /**
     * The type is inferred from _currentState, so inside this class it is the same mutable flow,
     * and preventBack, allowBack and goBackState assign through it.
     */
    override val currentState = _currentState
    /**
     * Items are appended in the order they were left, so the last element is the most recent one
     * and is the one goBackState pops.
     */
    private val backstack = mutableListOf<StateItem>()
    // Declared before init: the loadState that init launches may lock it at once.
    private val navigationMutex = Mutex()

    /**
     * Assigned in init before the load coroutine is launched, because loadState reads it.
     */
    private val storeStringObjectService: IStoreStringObjectService<NavigationStorable>

    companion object {
        // Volatile so that the unlocked first read in getInstance sees an instance fully published
        // by another thread.
        @Volatile
        private var INSTANCE: NavigationRepository? = null

        // Uses double-checked locking, so only the first call's arguments are used; later calls
        // return that instance and ignore theirs.
        fun getInstance(
            storeJsonObjectClient: IStoreStringObjectClient,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            logSourceFactory: ILogSourceFactory): NavigationRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = NavigationRepository(
                        storeJsonObjectClient = storeJsonObjectClient,
                        storeStringObjectServiceFactory = storeStringObjectServiceFactory,
                        logSourceFactory = logSourceFactory,
                    )
                    INSTANCE = instance
                    // Return instance
                    instance
                }
            }
        }
    }

    /**
     * The constructor does not wait for the launched load to finish; completion is signalled only
     * through isStateLoaded.
     */
    init {
        storeStringObjectService = storeStringObjectServiceFactory.getInstance(
            type = StoreObjectType.navigationRepository,
            jsonAdapter = getJsonAdapter(),
            storeJsonObjectClient = storeJsonObjectClient)

        // Load
        val logSource = logSourceFactory.createLogSource(javaClass.simpleName)
        val mainScope = CoroutineScope(Dispatchers.IO)
        mainScope.launch { loadState(logger = logSource) }
    }

    override val isStateLoaded: StateFlow<Boolean>
        get() = _isStateLoaded

    // Se devuelve siempre el mismo Mutex
    val mutex: Mutex
        get() = navigationMutex

    /**
     * The callback runs inside the lock before the state changes, so it still sees the old
     * currentState. Example: current A with addToBackstack true and next B gives backstack [...,
     * A], current B, then a save.
     */
    override  suspend fun transitionToNextState(nextState: StateItem, logSource: ILogSource, preExecutionCallback: (suspend () -> Unit)?) {
        val logger = logSource.createLogSource(javaClass.simpleName)
        mutex.mutexSafeRun(logSource = logger) {
            logger.information("Cambiando estado a Id ${nextState.state} con ruta: ${nextState.route} ")
            preExecutionCallback?.let{
                preExecutionCallback()
            }

            addNewState(newState = nextState, logSource = logSource)
            saveState(logSource)
        }
    }

    /**
     * The item being left is pushed only if its own addToBackstack is true. If it is false, the
     * item is dropped, and going back from newState skips over it.
     */
    private fun addNewState(newState: StateItem, logSource: ILogSource) {
        val logger = logSource.createLogSource(javaClass.simpleName)
        logger.information("Asignando nuevo estado $newState")
        if (currentState.value.addToBackstack) {
            backstack.add(element = currentState.value)
        }
        _currentState.value = newState
    }

    /**
     * The request is matched to the current state by state id only, not by route. On a match, an
     * equal StateItem is rebuilt with allowBackButtonPress false and saved. A mismatch only logs a
     * warning and leaves the state unsaved.
     */
    override suspend fun preventBack(state: StateItem, logSource: ILogSource) {
        val logger = logSource.createLogSource(javaClass.simpleName)
        logger.information("Previniendo opción de regresar para el estado ${state.state}, con ruta ${state.route}")
        val currentValue = _currentState.value
        if (currentValue.state == state.state) {
            logger.information("Actualizando bandera para prevenir el regresar")
            currentState.value = StateItem(
                state = currentValue.state,
                route = currentValue.route,
                addToBackstack = currentValue.addToBackstack,
                allowBackButtonPress = false,
                screenName = currentValue.screenName)
            saveState(logger)
        } else {
            logger.warning(
                "Actualizar bandera de regresar (falso) de un estado diferente al actual, Actual: ${currentValue.state} con ruta ${currentValue.route} Solicitado desde : ${state.state}")
        }
    }

    /**
     * This mirrors preventBack, setting allowBackButtonPress to true under the same id-only match.
     */
    override suspend fun allowBack(state: StateItem, logSource: ILogSource) {
        val logger = logSource.createLogSource(javaClass.simpleName)
        logger.information("Permitiendo regresar para el estado ${state.state} ${state.route}")
        val currentValue = _currentState.value
        if (currentValue.state == state.state) {
            logger.information("Actualizando bandera para permitir regresar")
            currentState.value = StateItem(
                state = currentValue.state,
                route = currentValue.route,
                addToBackstack = currentValue.addToBackstack,
                allowBackButtonPress = true,
                screenName = currentValue.screenName)
            saveState(logger)
        } else {
            logger.warning(
                "Actualizar bandera de regresar para permitir regresar de un estado diferente al actual, Actual: ${currentValue.state} con ruta ${currentValue.route} Solicitado desde : ${state.state}")
        }
    }

    /**
     * Returns true when the back press was handled, either blocked by the flag or by popping a
     * state. It returns false only when going back is allowed and the backstack is empty, so the
     * caller can fall back to its default handling. The first two checks read state without the
     * lock, which is why the backstack is checked again inside it.
     */
    override suspend fun goBackState(logSource: ILogSource): Boolean {
        val logger = logSource.createLogSource(javaClass.simpleName)
        // Allow user back
        // Try to go back
        if (!currentState.value.allowBackButtonPress) {
            logger.information("La ruta actual no permite regresar ${currentState.value.state} con ruta ${currentState.value.route}")
            // No fue posible regresar
            // Bandera de no regresar activa
            return true
        }

        // No hay backstack, ir al home
        if (backstack.isEmpty()) {
            logger.information("No hay backstack estamos en home ${currentState.value.state} con ruta ${currentState.value.route}")
            // No fue posible regresar
            return false
        }

        // Run mutex
        mutex.mutexSafeRun(logSource = logger) {
            // Check again
            if (backstack.isNotEmpty()) {
                // The popped item becomes current and the previous current state is discarded, not
                // pushed. Example: backstack [A, B] and current C give current B and backstack
                // [A].
                val currentItem = backstack.removeAt(index = backstack.lastIndex)
                currentState.value = currentItem
                logger.information("Regresando el estado con Id ${currentItem.state} con ruta ${currentItem.route}")
                saveState(logger = logger)
            }
        }

        // Fue posible regresar
        return true
    }

    /**
     * Not a suspend function, so runBlocking holds the calling thread until the save completes.
     * currentState is left unchanged.
     */
    override fun clearBackStack(logSource: ILogSource){
        val logger = logSource.createLogSource(javaClass.simpleName)
        logger.information("Limpiando historico (backstack)")
        backstack.clear()
        runBlocking { saveState(logger) }
    }

    /**
     * The adapter is built once, in init, for the store service to use when reading and writing
     * NavigationStorable.
     */
    private fun getJsonAdapter(): JsonAdapter<NavigationStorable> {
        val moshi = MoshiFactory.getMoshiForNavigationRepository()
        return moshi.adapter(NavigationStorable::class.java)
    }

    /**
     * The isStateLoaded check inside the lock makes a second call a no-op. If nothing is stored,
     * the default is an empty backstack with stateAfterLogin as the current state.
     */
    private suspend fun loadState(logger: ILogSource) {
        mutex.mutexSafeRun(logSource = logger) {
            logger.information("Cargando repositorio de navegación")
            if (isStateLoaded.value) {
                logger.warning("El repositorio de navegación ya fue cargado anteriormente")
                return@mutexSafeRun
            }
            logger.debug("Cargando estado desde los storables")
            var storedNavigationStorable = storeStringObjectService.loadState(key, logger)
            if (storedNavigationStorable == null) {
                logger.information("No hay estado inicial, asignando valores default, estado inicial asignado a Iniciar Ruta")
                storedNavigationStorable = NavigationStorable(backstack = listOf(), currentState = GlobalStates.stateAfterLogin)
            }

            logger.debug("Asignando valores a las propiedades")
            setValues(state = storedNavigationStorable, logger = logger)
            _isStateLoaded.value = true
        }
    }

    /**
     * The backstack is cleared before addAll so the loaded items replace the list instead of being
     * appended to it.
     */
    private fun setValues(state: NavigationStorable, logger: ILogSource) {
        logger.information("Asignando valores (setValues)")
        logger.debug("Current state ${state.currentState}")
        _currentState.value = state.currentState
        backstack.clear()
        backstack.addAll(elements = state.backstack)
    }

    /**
     * Builds the record from the live backstack list and the current value at call time. It takes
     * no lock itself, so each caller decides whether it runs under the mutex.
     */
    private suspend fun saveState(logger: ILogSource) {
        logger.debug("Saving state user is logged")
        val state = NavigationStorable(backstack, _currentState.value)
        storeStringObjectService.saveState(key, state , logger )
    }
}
