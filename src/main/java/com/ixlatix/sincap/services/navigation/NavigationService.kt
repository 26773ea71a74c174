package com.ixlatix.sincap.services.navigation

import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.navigation.INavigationRepository
import com.ixlatix.sincap.repositories.navigation.NavigationInMemoryRepository
import com.ixlatix.sincap.repositories.navigation.NavigationRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.services.state.StateItem
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlin.jvm.Throws
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Class that handles the user navigation
 */
class NavigationService private constructor(
    private val navigationRepository: NavigationRepository,
    private val navigationInMemoryRepository: NavigationInMemoryRepository,
    private val authenticationRepository: IAuthenticationRepository,
    private val logSourceFactory: ILogSourceFactory
) : INavigationService {
    companion object {
        // Volatile in order to guarantee this property will not be cached
        @Volatile
        private var INSTANCE: NavigationService? = null

        fun getInstance(
            navigationRepository: NavigationRepository,
            authenticationRepository: IAuthenticationRepository,
            navigationInMemoryRepository: NavigationInMemoryRepository,
            logSourceFactory: ILogSourceFactory
        ): NavigationService =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two racing callers from each
                // building an instance, which would start two sets of monitoring coroutines in
                // init. Once an instance exists, the arguments of later calls are ignored.
                INSTANCE ?: NavigationService(
                    navigationRepository,
                    navigationInMemoryRepository,
                    authenticationRepository,
                    logSourceFactory
                ).also { INSTANCE = it }
            }
    }

    private val logSourceName: String = this::class.java.simpleName

    /**
     * Variables where the current state are stored
     */
    private val _isStateLoaded = MutableStateFlow(false) // This only goes from false to true
    /**
     * The flow is exposed as a read-only StateFlow, so callers cannot reset the flag.
     */
    override val isStateLoaded: StateFlow<Boolean> get() = _isStateLoaded // This only goes from false to true

    private val _currentState = MutableStateFlow(GlobalStates.initState)
    /**
     * This is the same MutableStateFlow object as _currentState, not a read-only view.
     */
    override val currentState: MutableStateFlow<StateItem> = _currentState

    // Variable where the active current state repository is stored
    private var activeRepository: INavigationRepository = navigationInMemoryRepository

    /**
     * Only the latest monitoring job is kept here, so it can be cancelled when the active
     * repository changes.
     */
    private var activeRepositoryMonitoringJob: Job? = null

    private var _isUserAuthenticated: Boolean = false

    /**
     * The in-memory repository is watched first. The authentication collector may then swap in the
     * storable repository at any time afterwards.
     */
    init {
        // On construction start monitoring the data from the navigationInMemoryRepository
        val logSourceInit = logSourceFactory.createLogSource(this::class.java.simpleName)

        // Start this repository monitoring on construction
        startMonitoringActiveRepositories(logSourceInit)

        // Start monitoring authenticated user on construction
        startMonitoringAuthenticationRepository()
    }

    override val currentStorableState: StateItem
        // This reads navigationRepository directly, whatever the active repository is, so
        // in-memory states are never returned here.
        get() = navigationRepository.currentState.value

    /**
     * This function will be used to set the repository from where we should read the states
     */
    private fun startMonitoringActiveRepositories(logSourceInit : ILogSource) {
        logSourceInit.information("Start monitoring active repository, cancelling current one if any")

        // Cancel current monitoring if any
        activeRepositoryMonitoringJob?.cancel(CancellationException("Cancel activeRepositoryMonitoringJob"))

        // Start new monitor job
        activeRepositoryMonitoringJob = CoroutineScope(Dispatchers.IO).launch {
            // The name is captured once, before collecting, so the log lines from this job keep
            // naming the repository it watches even after activeRepository is reassigned.
            val activeRepositoryClassName = activeRepository::class.java.name

            logSourceInit.information("Monitoring new active repository ${activeRepositoryClassName}")
            // Any throwable, including cancellation from a repository switch, is logged and then
            // rethrown so the job still ends as cancelled or failed.
            try {
                activeRepository.currentState.collect { stateItem ->
                    val logSource: ILogSource = logSourceFactory.createLogSource("NavigationService")

                    logSource.information("New current State ${stateItem} received from ${activeRepositoryClassName}")
                    // The current state mirrors the latest item from whichever repository is
                    // active, so a switch replaces it with that repository's current value.
                    _currentState.value = stateItem

                    // Once first state is loaded change the variable accordingly
                    if(!_isStateLoaded.value) {
                        // Set it only the first time (going from false to true)
                        _isStateLoaded.value = true
                    }
                }
            } catch(exception: Throwable) {
                logSourceInit.information("Active repository monitoring was cancelled (${activeRepositoryClassName})")
                throw exception
            }
        }
    }

    private fun startMonitoringAuthenticationRepository() {
        CoroutineScope(Dispatchers.IO).launch {
            authenticationRepository.authenticationObject.collect { authenticationObject ->
                val logSource: ILogSource = logSourceFactory.createLogSource("NavigationService")

                // Keep track if user is authenticated for later
                _isUserAuthenticated = authenticationObject.isUserLogged

                // Switch between repositories in order to store the state (when user is not authenticated, in memory repository)
                if(_isUserAuthenticated) {
                    logSource.information("User authenticated received, changing to storable navigation repository")
                    // activeRepository must be assigned before the restart, because the new job
                    // reads it when it begins.
                    activeRepository = navigationRepository
                    // This cancels the previous collector and starts one on navigationRepository.
                    // Every authenticated emission restarts it, even if navigationRepository is
                    // already active.
                    startMonitoringActiveRepositories(logSource)
                }
            }
        }
    }

    /**
     * Function to go back a state
     */
    override fun goBackState(logSource: ILogSource): Boolean {
        // runBlocking holds the calling thread until the repository's suspend call finishes.
        return runBlocking {
            activeRepository.goBackState(logSource)
        }
    }

    /**
     * Function to navigate to Settings screen
     */
    override fun navigateToSettings(logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.globalSettingsState, logSource)
        }
    }

    /**
     * Function to navigate to Internet settings screen
     */
    override fun navigateToInternetSettings(logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.internetSettings, logSource)
        }
    }

    /**
     * Function to navigate to SystemState
     */
    override fun navigateToSystem(logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.systemState, logSource)
        }
    }

    /**
     * Function to navigate to RutaDiaEstatusScaffoldState
     */
    @Throws(InterruptedException::class)
    override fun navigateToRouteState(logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.rutaDiaEstatus, logSource)
        }
    }

    @Throws(InterruptedException::class)
    override fun navigateToItinerario(logSource: ILogSource) {
        // The transition runs before the back stack is cleared, so the clear happens after
        // itinerario has been entered.
        runBlocking {
            activeRepository.transitionToNextState(
                GlobalStates.itinerario,
                logSource
            )
            // Clear navigation backstack
            activeRepository.clearBackStack(logSource)
        }
    }

    /**
     * Function to navigate to DireccionEntregaDetailState
     */
    override fun navigateToDireccionEntregaDetail(idDireccionEntrega: Int, logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.DireccionEntregaDetailState.getDireccionEntregaDetailState(idDireccionEntrega, logSource), logSource)
        }
    }

    /**
     * Function to navigate to TerminarRutaState
     */
    override fun navigateToTerminateRoute(logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.terminarRuta, logSource)
        }
    }

    override fun navigateToAgenda(logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(
                GlobalStates.agenda,
                logSource
            )
        }
    }

    override fun navigateToEditarAgenda(fecha: LocalDate, logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.EditarAgenda.getFormState(fecha, logSource), logSource)
        }
    }

    override fun allowBack(stateItem: StateItem, logSource: ILogSource) {
        runBlocking {
            activeRepository.allowBack(stateItem, logSource)
        }
    }

    override fun navigateToVisita(idVisita: String, logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(
                GlobalStates.VisitaState.getVisitaState(idVisita, logSource),
                logSource
            )
        }
    }

    /**
     * Function to navigate to FormsState
     */
    override fun navigateToForm(formId: String, logSource: ILogSource) {
        runBlocking {
            activeRepository.transitionToNextState(GlobalStates.FormsState.getFormState(formId, logSource), logSource)
        }
    }

    /**
     * Function to close the route
     */
    @Throws(InterruptedException::class)
    override fun cerrarRuta(logSource: ILogSource) {
        // A child log source named after this class is used for both repository calls below.
        val logSourceRoute = logSource.createLogSource(logSourceName)

        // The transition and the clear run in this order inside one runBlocking. The caller
        // returns only after both have completed.
        runBlocking {
            // Navigate to rutaDiaEstatus panel
            activeRepository.transitionToNextState(GlobalStates.rutaDiaEstatus, logSourceRoute)

            // Clear navigation stack just in case
            activeRepository.clearBackStack(logSourceRoute)
        }
    }
}
