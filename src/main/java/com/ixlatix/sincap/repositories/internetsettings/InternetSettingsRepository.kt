/*
 * Keeps the server base URL in a StateFlow, passes each change to the Retrofit factory and stores
 * it as a JSON storable through a store service. On construction it launches an asynchronous load
 * that applies the stored URL or a built-in default, then sets isStateLoaded to true. Saving
 * happens only after that flag is set, so the URL applied during loading is not written back.
 * getInstance returns one shared instance, while createForTest builds separate ones.
 */
package com.ixlatix.sincap.repositories.internetsettings

import com.ixlatix.sincap.repositories.internetsettings.storables.InternetSettingsStorable
import com.ixlatix.sincap.services.httpservices.infra.IRetrofitFactory
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectService
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.squareup.moshi.JsonAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class InternetSettingsRepository private constructor(
    private val retrofitFactory: IRetrofitFactory,
    private val coroutineScope: CoroutineScope,
    private val storeJsonObjectClient: IStoreStringObjectClient,
    private val storeStringObjectServiceFactory: IStoreStringObjectServiceFactory,
    logSource: ILogSource,
) :
    IInternetSettingsRepository {
    private val logSourceName: String = this::class.java.simpleName
    private val key = "InternetSettingsRepository"
    /**
     * Empty until loadState applies a URL, so readers should wait for isStateLoaded before relying
     * on it.
     */
    private val _baseUrlServer: MutableStateFlow<String> = MutableStateFlow("")
    override val baseUrlServer: StateFlow<String> = _baseUrlServer
    private val _isStateLoaded = MutableStateFlow(false)
    override val isStateLoaded: StateFlow<Boolean> get() = _isStateLoaded
    /**
     * Makes concurrent loadState calls run one at a time, so only the first of them does the work.
     */
    private val mutexForStorable = Mutex()

    /**
     * Computed on every access, but the lazy service below reads it only once, so the service
     * keeps a single adapter.
     */
    private val jsonAdapter: JsonAdapter<InternetSettingsStorable>
        get() {
            return MoshiFactory.getMoshiForInternetRepository()
                .adapter(InternetSettingsStorable::class.java)
        }
    private val storeStringObjectService: IStoreStringObjectService<InternetSettingsStorable> by lazy {
        storeStringObjectServiceFactory.getInstance(
            StoreObjectType.internetSettingsRepository,
            jsonAdapter,
            storeJsonObjectClient
        )
    }

    /**
     * The load runs in the supplied scope, so the constructor returns before any URL is applied.
     */
    init {
        val loggerSource = logSource.createLogSource(logSourceName)
        coroutineScope.launch {
            loadState(loggerSource)
        }
    }

    /**
     * Writes the current flow value under the fixed key, wrapped in an InternetSettingsStorable.
     */
    private suspend fun saveState(logger: ILogSource) {
        storeStringObjectService.saveState(
            key,
            InternetSettingsStorable(_baseUrlServer.value),
            logger
        )
    }

    private suspend fun loadState(logger: ILogSource) {
        mutexForStorable.mutexSafeRun(logSource = logger) {
            // Once a load has completed, a later load returns at once without reading the store.
            if (isStateLoaded.value) return@mutexSafeRun
            logger.information("Cargando estado de los Storables o usando valor default")
            val iSettingsStorable =
                storeStringObjectService.loadState(
                    key, logger
                )
            // If nothing is stored, the hard-coded default is used. In both branches setNewBaseUrl
            // skips saving, because the flag is still false at this point.
            if (iSettingsStorable == null) {
                setNewBaseUrl("https://ws.company.example/api/", logger)
            } else {
                setNewBaseUrl(
                    iSettingsStorable.baseUrl,
                    logger
                )
            }
            // Set last, so saving starts only after the loaded or default URL is in place.
            _isStateLoaded.value = true
        }
    }

    /**
     * Updates the flow first, then Retrofit, then the store. A call made before loading finishes
     * is not saved.
     */
    override suspend fun setNewBaseUrl(baseUrl: String, logSource: ILogSource) {
        val loggerSource = logSource.createLogSource(logSourceName)
        logSource.information("Asignado nueva dirección base de conexión a servidor a $baseUrl")
        _baseUrlServer.value = baseUrl
        retrofitFactory.setBaseUrl(baseUrl, loggerSource)
        if (isStateLoaded.value) saveState(loggerSource)
    }

    /**
     * Returns the current value without waiting for the load, so it is empty before loading ends.
     * The log source is not used.
     */
    override fun getBaseUrl(logSource: ILogSource) = _baseUrlServer.value
    companion object {
        @Volatile
        private var INSTANCE: InternetSettingsRepository? = null

        /**
         * Uses double-checked locking on the volatile field. Once an instance exists, the
         * arguments of later calls are ignored.
         */
        fun getInstance(
            retrofitFactory: IRetrofitFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            coroutineScope: CoroutineScope,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory, logSource: ILogSource
        ): InternetSettingsRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: InternetSettingsRepository(
                    retrofitFactory,
                    coroutineScope,
                    storeJsonObjectClient,
                    storeStringObjectServiceFactory,
                    logSource
                ).also { INSTANCE = it }
            }

        /**
         * Builds a new instance on every call, outside the singleton, and each instance starts its
         * own load.
         */
        fun createForTest(
            retrofitFactory: IRetrofitFactory,
            storeJsonObjectClient: IStoreStringObjectClient,
            coroutineScope: CoroutineScope,
            storeStringObjectServiceFactory: IStoreStringObjectServiceFactory, logSource: ILogSource
        ): IInternetSettingsRepository =
            InternetSettingsRepository(
                retrofitFactory,
                coroutineScope,
                storeJsonObjectClient,
                storeStringObjectServiceFactory,
                logSource
            )
    }
}
