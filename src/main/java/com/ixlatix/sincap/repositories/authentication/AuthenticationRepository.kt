/*
 * Holds the signed-in user state in memory and persists only the name of the last user who logged
 * in. Construction takes a store service from the factory and launches loadState on the given
 * scope. loadState reads the saved AuthenticationStorable once under a mutex, copies its name into
 * lastAuthenticatedUser and then sets isStateLoaded. login calls the service client, publishes the
 * new AuthenticatedUser through authenticationObject and AppGlobalData, then saves the name. The
 * companion returns one shared instance, or a fresh one for tests.
 */
package com.ixlatix.sincap.repositories.authentication

import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.repositories.authentication.storables.AuthenticationStorable
import com.ixlatix.sincap.repositories.authentication.valueobjects.AuthenticatedUser
import com.ixlatix.sincap.repositories.authentication.valueobjects.AuthenticationValueObject
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class AuthenticationRepository private constructor(

    private val sincapServiceClient: ISincapServiceClient,
    private val coroutineScope: CoroutineScope,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    initLogSource: ILogSource
) : IAuthenticationRepository {

    private val logSourceName: String = this::class.java.simpleName

    /**
     * Storage key used by both loadState and saveState, so both always refer to the same stored
     * entry.
     */
    private val key = "AuthenticationRepository"
    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded: StateFlow<Boolean> = _isStateLoaded

    /**
     * Guards loadState so the isStateLoaded check and the load run as one step, even if two loads
     * overlap.
     */
    private val mutexForStorable = Mutex()

    /**
     * Starts as logged out with no user. Only setAuthenticatedUser replaces it, and no method in
     * this class sets it back to logged out.
     */
    private val _isUserLogged = MutableStateFlow(
        AuthenticationValueObject(
            isUserLogged = false,
            authenticatedUser = null
        )
    )

    override val authenticationObject: StateFlow<AuthenticationValueObject>
        get() = _isUserLogged

    /**
     * Only valid after a successful login. Before that, authenticatedUser is null and the !!
     * throws NullPointerException.
     */
    override val currentUser
            get() = authenticationObject.value.authenticatedUser!!.userName


    private fun setAuthenticatedUser(
        user: AuthenticatedUser,
        logSource: ILogSource
    ){
        logSource.information("Setting authenticated user ${user.userName}")
        // Replaces the whole value object, so collectors of authenticationObject see one emission
        // with both fields already set together.
        _isUserLogged.value = AuthenticationValueObject(
            isUserLogged =true,
            authenticatedUser = user
        )
        // Also copies the same name into AppGlobalData.userName.
        AppGlobalData.userName = user.userName
    }

    /**
     * Filled from storage by loadState and overwritten by each successful login. It is the only
     * value that saveState persists.
     */
    override var lastAuthenticatedUser: String? = null
        private set

    // Must be initialized before the state loading is launched below
    private val storeStringObjectService = storeStringObjectServiceFactory.getInstance(
        StoreObjectType.authenticationRepository,
        getJsonAdapter(),
        storeJsonObjectClient
    )

    init {

        val logSource = initLogSource.createLogSource(logSourceName)

        // The load runs asynchronously, so right after construction isStateLoaded is false and
        // lastAuthenticatedUser is null until this coroutine finishes.
        coroutineScope.launch {
            loadState(logSource)
        }
    }

    override suspend fun login(
        userName: String,
        password: String,
        deviceId: String,
        logSource: ILogSource
    ) {

        val logSourceLocal = logSource.createLogSource(this::class.java.simpleName)
        logSourceLocal.debug("Starting a request using sincapServiceClient")

        // If the client throws, the steps below never run, so the published user,
        // lastAuthenticatedUser and the stored state all stay unchanged.
        val response = sincapServiceClient.login(
            userName = userName,
            password = password,
            deviceId = deviceId,
            logSource = logSourceLocal
        )

        setAuthenticatedUser(
            user = AuthenticatedUser(
                userName = userName,
                password = password,
                deviceId = deviceId,
                loginResponse = response
            ),
            logSource = logSourceLocal
        )

        // Set after the user is published and then persisted, so login does not return until
        // saveState completes.
        lastAuthenticatedUser = userName
        saveState(logSourceLocal)
    }

    private fun getJsonAdapter(): JsonAdapter<AuthenticationStorable> {
        // Uses the Moshi instance built for AuthenticationStorable. It is called while the store
        // service field is initialised during construction.
        return MoshiFactory.getMoshiForAuthenticationStorable().adapter(
            AuthenticationStorable::class.java
        )
    }

    private suspend fun loadState(logger: ILogSource) {
        mutexForStorable.mutexSafeRun(logSource = logger) {

            // Once the first load has set the flag, any later call skips the read and leaves
            // lastAuthenticatedUser as it is.
            if (!isStateLoaded.value) {
                logger.information("Cargando estado desde storable o valores por defecto")
                val state = storeStringObjectService.loadState(
                    key = key,
                    logSource = logger
                )

                // When nothing is stored, a storable with a null name is used, so
                // lastAuthenticatedUser stays null on first run.
                setValues(state = state ?: AuthenticationStorable(null), logger = logger)

                // Set only after setValues, so an observer that sees true can already read the
                // loaded lastAuthenticatedUser.
                _isStateLoaded.value = true
            }
        }
    }

    private fun setValues(
        state: AuthenticationStorable,
        logger: ILogSource
    ) {
        logger.debug("Cargando ruta dias desde el storable")
        this.lastAuthenticatedUser = state.lastAuthenticatedUser
    }

    private suspend fun saveState(logger: ILogSource) {
        // Stores only the last user name under key. The password, device id and login response
        // kept in AuthenticatedUser are not written.
        storeStringObjectService.saveState(
            key = key,
            dto = AuthenticationStorable(this.lastAuthenticatedUser),
            logSource = logger
        )
    }

    companion object {
        /**
         * Volatile so the unsynchronized first read in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AuthenticationRepository? = null
        /**
         * Double-checked locking means later calls return the first instance and ignore the
         * arguments they pass.
         */
        fun getInstance(
            sincapServiceClient: ISincapServiceClient,
            coroutineScope: CoroutineScope,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            initLogSource: ILogSource
        ): AuthenticationRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AuthenticationRepository(
                    sincapServiceClient = sincapServiceClient,
                    coroutineScope = coroutineScope,
                    storeStringObjectServiceFactory = storeStringObjectServiceFactory,
                    storeJsonObjectClient = storeJsonObjectClient,
                    initLogSource
                ).also {
                    INSTANCE = it
                }
            }


        /**
         * Builds a new instance on every call without touching INSTANCE, so each one launches its
         * own state load.
         */
        fun createForTest(
            sincapServiceClient: ISincapServiceClient,
            coroutineScope: CoroutineScope,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            initLogSource: ILogSource
        ): AuthenticationRepository =
                AuthenticationRepository(
                    sincapServiceClient = sincapServiceClient,
                    coroutineScope = coroutineScope,
                    storeStringObjectServiceFactory = storeStringObjectServiceFactory,
                    storeJsonObjectClient = storeJsonObjectClient,
                    initLogSource
                )
    }

}
