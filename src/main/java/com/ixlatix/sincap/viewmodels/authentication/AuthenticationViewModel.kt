/*
 * Runs the login screen's logic. validateUser clears earlier errors and sets a working action. It
 * then checks the input and calls the repository login on an IO coroutine, under a mutex and with
 * execution measured. A failure is logged and passed to onError as an ErrorWrapper, and the
 * working action is cleared on both paths. From construction, the class also collects the
 * repository's authentication object and keeps the user from each logged-in update. One instance
 * is shared through getInstance.
 */
package com.ixlatix.sincap.viewmodels.authentication

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.authentication.valueobjects.AuthenticatedUser
import com.ixlatix.sincap.services.device.IDeviceInfoProvider
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.utils.mutex.withMutexAndMeasureExecution
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class AuthenticationViewModel private constructor(
    private val authenticationRepository: IAuthenticationRepository,
    private val coroutineScope: CoroutineScope,
    private val deviceInfoProvider: IDeviceInfoProvider,
    private val measureExecutionService: IMeasureExecutionService,
    private val logSourceFactory: ILogSourceFactory,
    private val navigationService: INavigationService) : BaseViewModel(), IAuthenticationViewModel {

    /**
     * Holds the latest logged-in user from the repository. It starts as null and only
     * setAuthenticationInformation writes it.
     */
    private val _authenticatedUser = MutableStateFlow(null as AuthenticatedUser?)

    // Ensures only one validation runs at a time
    private val authenticateUserMutex = Mutex()

    init {
        // Collection starts as soon as the instance is built, so updates are tracked before any
        // login attempt. The coroutine stays suspended in collect for as long as the flow keeps
        // emitting.
        coroutineScope.launch(Dispatchers.IO) {
            this@AuthenticationViewModel.startMonitoringRepositories()
        }
    }

    /**
     * Reports true on every read, and each access creates a new flow, so there is no loading phase
     * to wait for.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    private suspend fun startMonitoringRepositories() {
        authenticationRepository.authenticationObject.collect { authenticationObject ->
            logSourceFactory.createLogSource("AuthenticationViewModel")
                .debug("Got an update for AuthenticationRepository.authenticationObject with isUserLogged = ${authenticationObject.isUserLogged}")

            // An update that is logged out or has a null user leaves the stored value unchanged
            // rather than clearing it.
            if (authenticationObject.isUserLogged && authenticationObject.authenticatedUser != null) {
                this.setAuthenticationInformation(authenticationObject.authenticatedUser)
            }
        }
    }

    override fun validateUser(userName: String, password: String) {
        val logSource = logSourceFactory.createLogSource(javaClass.simpleName)

        // Both steps run on the caller's thread before the coroutine starts, so the old error
        // disappears and the busy message shows at once.
        this.clearErrorWrapperStateFlow()
        this.setWorkingCurrentAction("Validando usuario")

        coroutineScope.launch(Dispatchers.IO) {
            logSource.debug("Trying to validate user")

            // A second request that arrives while a validation holds the mutex is dropped, not
            // queued, and nothing is shown to the user for it.
            if (authenticateUserMutex.isLocked) {
                logSource.verbose("Validating user is already running, dropping this request")
            } else {
                authenticateUserMutex.withMutexAndMeasureExecution(
                    logSource,
                    "Action.ValidarUsuario",
                    {
                        // An exception from the checks or the login goes to the second block
                        // instead of reaching this clear call, so the working action is cleared
                        // there too.
                        internalValidateUser(
                            userName,
                            password,
                            logSource)
                        this@AuthenticationViewModel.clearWorkingCurrentAction()
                    },
                    {
                        this@AuthenticationViewModel.clearWorkingCurrentAction()
                        onAuthenticatingException(it, logSource)
                    },
                    measureExecutionService
                )
            }
        }
    }

    /**
     * The empty name is checked before the empty password, so with both empty only the user-name
     * error is raised. The account check, the device lookup and the login run only after both
     * pass.
     */
    private suspend fun internalValidateUser(userName: String, password: String, logSource: ILogSource) {
        if (userName.isEmpty()) {
            throw Exceptions.notEmptyUserException
        }

        if (password.isEmpty()) {
            throw Exceptions.notEmptyPasswordException
        }

        validateUserCanLogin(userName)

        val deviceId = deviceInfoProvider.getDeviceId()

        authenticationRepository.login(
            userName,
            password,
            deviceId,
            logSource)
    }

    /**
     * Blocks a switch to a different account unless navigation is in the rutaDiaEstatus state.
     * Example: last user "userA", entered "userB", another state gives cannotChangeUser for
     * "userA". Entering "userA" again, or having no last user, passes.
     */
    private fun validateUserCanLogin(userName: String) {
        val lastAuthenticatedUser = authenticationRepository.lastAuthenticatedUser
        val currentStorableState = navigationService.currentStorableState

        if (lastAuthenticatedUser != null &&
            lastAuthenticatedUser != userName &&
            currentStorableState.state != GlobalStates.rutaDiaEstatus.state) {
            throw Exceptions.cannotChangeUser.invoke(lastAuthenticatedUser)
        }
    }

    private fun onAuthenticatingException(exception: Throwable, logSource: ILogSource) {
        // Logs the exception, then reports it through onError with a fixed message, empty
        // secondary texts and actions that do nothing.
        logSource.error("Exception while tyring to authenticate", exception)

        onError(
            ErrorWrapper(
                exception,
                "Error al tratar de validar usuario",
                "",
                {},
                "",
                {}))
    }

    private fun setAuthenticationInformation(authenticatedUser: AuthenticatedUser) {
        _authenticatedUser.value = authenticatedUser
    }

    override fun navigateToSettings() {
        val logSource = logSourceFactory.createLogSource(javaClass.simpleName)
        navigationService.navigateToSettings(logSource)
    }

    companion object {
        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set. The
         * second null check inside synchronized stops two threads from each building an instance.
         * Arguments passed after the first call are ignored.
         */
        @Volatile
        private var INSTANCE: AuthenticationViewModel? = null

        fun getInstance(
            authenticationRepository: IAuthenticationRepository,
            deviceInfoProvider: IDeviceInfoProvider,
            coroutineScope: CoroutineScope,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory,
            navigationService: INavigationService): AuthenticationViewModel =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AuthenticationViewModel(
                    authenticationRepository,
                    coroutineScope,
                    deviceInfoProvider,
                    measureExecutionService,
                    logSourceFactory,
                    navigationService).also { INSTANCE = it }
            }
    }
}
