package com.ixlatix.sincap.services.bootstrap

import android.app.Application
import android.content.Context

import androidx.work.WorkManager

import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.services.assets.AssetsUtils
import com.ixlatix.sincap.services.assets.IAssetsUtils
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.device.IDeviceInfoProvider
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.SincapServiceClient
import com.ixlatix.sincap.services.httpservices.elasticsearch.ElasticSearchClient
import com.ixlatix.sincap.services.httpservices.infra.IOkHttpClientFactory
import com.ixlatix.sincap.services.httpservices.infra.IRetrofitFactory
import com.ixlatix.sincap.services.httpservices.infra.OkHttpClientFactory
import com.ixlatix.sincap.services.httpservices.infra.RetrofitFactory
import com.ixlatix.sincap.services.httpservices.token.ITokenProvider
import com.ixlatix.sincap.services.httpservices.token.TokenProvider
import com.ixlatix.sincap.services.location.ILocationService
import com.ixlatix.sincap.services.location.LocationService
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.http.FirebaseHttpMeasureInterceptor
import com.ixlatix.sincap.services.metrics.http.HttpMeasureExecutionService
import com.ixlatix.sincap.services.metrics.http.HttpObserverNotificationInterceptor
import com.ixlatix.sincap.services.metrics.http.IHttpMeasureExecutionService
import com.ixlatix.sincap.services.metrics.http.IMeasureHttpInterceptor
import com.ixlatix.sincap.services.metrics.http.observers.HttpMeasureExecutionHttpObserver
import com.ixlatix.sincap.services.metrics.http.observers.HttpMeasureExecutionLogServiceObserver
import com.ixlatix.sincap.services.metrics.http.observers.IHttpMeasureExecutionObserver
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.screens.FirebaseAnalyticsWrapper
import com.ixlatix.sincap.services.metrics.screens.IFirebaseAnalyticsWrapper
import com.ixlatix.sincap.services.sync.ISincronizarService
import com.ixlatix.sincap.services.sync.SincronizarService
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager
import com.ixlatix.sincap.services.sync.syncmanager.SincronizarManager
import com.ixlatix.sincap.services.sync.worker.IWorkManagerAdapter
import com.ixlatix.sincap.services.sync.worker.SincronizarWorkerFactory
import com.ixlatix.sincap.services.sync.worker.WorkManagerAdapter
import com.ixlatix.sincap.utils.TesModeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Builds the app's shared services as FactoryItem entries whose `name` is the key later looked up
 * by retrieveInstance.
 */
class BootstrapService private constructor(
    private val application: Application,
    private val singletonContainer: SingletonContainer,
    private val measureExecutionService: IMeasureExecutionService,
    private val logSourceFactory: ILogSourceFactory
) : IBootstrapService {

    companion object {

        /**
         * Holds the single BootstrapService; it is created on the first getInstance call and
         * reused afterwards.
         */
        private var instance: BootstrapService? = null

        fun getInstance(
            application: Application,
            singletonContainer: SingletonContainer,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory
        ): IBootstrapService {
            // The null check is not synchronized. After the first call, the arguments of later
            // calls are ignored and the first instance is returned.
            if (instance == null) {
                instance =
                    BootstrapService(
                        application,
                        singletonContainer,
                        measureExecutionService,
                        logSourceFactory
                    )
            }

            return instance!!
        }
    }

    /**
     * `name` is the container key and must equal the class name of the type later passed to
     * retrieveInstance. A factory registered under a concrete class can only be found by that
     * class, not by its interface.
     */
    class FactoryItem(val title: String, val factory: () -> Any?, val parameters: Any? = null, val useParametersInConstructor: Boolean = false, val name: String)

    // Looks up an instance registered in the container under the type's class name
    private inline fun <reified T : Any> SingletonContainer.retrieveInstance(): T {
        /**
         * The key is the JVM class name, so asking for an interface finds only entries registered
         * under that same interface name.
         */
        val typeName = T::class.java.name
        /**
         * A missing key means the dependency was not registered before this factory ran. Factories
         * that call retrieveInstance therefore depend on the registration order.
         */
        if (!instances.containsKey(typeName)) {
            throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $typeName")
        }
        /**
         * Because T is reified, this cast is checked at runtime, and a value of another type
         * stored under this key fails here.
         */
        return instances[typeName] as T
    }

    /**
     * Each read of these getters builds a new FactoryItem. The factory lambda runs only when
     * invoked, so its retrieveInstance calls see the container as it is at that moment.
     */
    private val assetsUtilsFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando Store Utils",
            factory = {
                AssetsUtils(application as Context) as IAssetsUtils
            },
            name = IAssetsUtils::class.java.name
        )

    private val firebaseAnalyticsWrapperFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando getFirebaseAnalyticsWrapper",
            factory = { FirebaseAnalyticsWrapper.getInstance() as IFirebaseAnalyticsWrapper },
            name = IFirebaseAnalyticsWrapper::class.java.name
        )

    /**
     * Registers this BootstrapService itself, so other services can retrieve it from the
     * container.
     */
    private val bootstrapServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Iniciando servicio Bootstrap",
            factory = { this as IBootstrapService },
            parameters = null,
            name = IBootstrapService::class.java.name
        )

    private val logSourceFactoryItem: FactoryItem
        get() = FactoryItem(
            title = "Iniciando log source factory",
            factory = { this.logSourceFactory },
            parameters = null,
            name = ILogSourceFactory::class.java.name
        )

    private val measureExecutionServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Iniciando reporteador de tiempos",
            factory = { this.measureExecutionService },
            parameters = null,
            name = IMeasureExecutionService::class.java.name
        )

    /**
     * Requires IDeviceInfoProvider to be registered beforehand whenever the Elasticsearch observer
     * is enabled; otherwise InstanceNotFoundException is thrown.
     */
    private val httpMeasureExecutionServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Iniciando reporteador de tiempos de HTTP",
            factory = {
                HttpMeasureExecutionService.getInstance(mutableListOf<IMeasureHttpInterceptor>(
                    HttpObserverNotificationInterceptor(
                        mutableListOf<IHttpMeasureExecutionObserver>(
                            HttpMeasureExecutionLogServiceObserver()
                        ).also{
                            // The log observer is always present. The HTTP observer is added only
                            // outside test mode and when the build flag is on.
                            if (!TesModeUtils.isTestMode() && BuildConfig.EnableElasticSearchMetrics) {
                                // The observer and the Elasticsearch client each get their own
                                // SupervisorJob scope on the IO dispatcher, so a failed child
                                // coroutine does not cancel its siblings.
                                it.add(
                                    HttpMeasureExecutionHttpObserver(
                                        deviceId = singletonContainer.retrieveInstance<IDeviceInfoProvider>().deviceId,
                                        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                                        elasticSearchHttpClient = ElasticSearchClient.getInstance(CoroutineScope(
                                            SupervisorJob() + Dispatchers.IO)
                                        )
                                    )
                                )
                            }
                        }
                    )
                ).also {

                    // The Firebase interceptor is appended after the notification interceptor,
                    // keeping the notification interceptor first in the list. It too is skipped in
                    // test mode.
                    if (!TesModeUtils.isTestMode() && BuildConfig.EnableFirebaseMetrics) {
                        it.add(
                            FirebaseHttpMeasureInterceptor()
                        )
                    }
                }
                ) as IHttpMeasureExecutionService
            },
            parameters = null,
            name = IHttpMeasureExecutionService::class.java.name
        )

    private val sincronizarManagerServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando servicio SincronizarManager",
            factory = { SincronizarManager.getInstance() as ISincronizarManager },
            parameters = null,
            name = ISincronizarManager::class.java.name
        )

    /**
     * Registered under the concrete class name, not an interface, so it must be retrieved as
     * SincronizarWorkerFactory. It needs ISincronizarManager, ILogSourceFactory and
     * IMeasureExecutionService registered first.
     */
    private val sincronizarWorkerFactoryServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando servicio SincronizarWorkerFactory",
            factory = {
                SincronizarWorkerFactory.getInstance(
                    singletonContainer.retrieveInstance<ISincronizarManager>(),
                    singletonContainer.retrieveInstance<ILogSourceFactory>(),
                    singletonContainer.retrieveInstance<IMeasureExecutionService>()
                )
            },
            parameters = null,
            name = SincronizarWorkerFactory::class.java.name
        )

    private val workManagerAdapterServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando servicio SyncService",
            factory = {
                WorkManagerAdapter.getInstance(WorkManager.getInstance(application as Context)) as IWorkManagerAdapter
            },
            parameters = null,
            name = IWorkManagerAdapter::class.java.name
        )

    /**
     * Needs IWorkManagerAdapter to be registered before this factory runs.
     */
    private val syncServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando servicio SyncService",
            factory = { SincronizarService.getInstance(singletonContainer.retrieveInstance<IWorkManagerAdapter>()) as ISincronizarService },
            parameters = null,
            name = ISincronizarService::class.java.name
        )

    private val locationServiceFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando Location Service",
            factory = { LocationService.getInstance(application, singletonContainer.retrieveInstance<ILogSourceFactory>()) as ILocationService },
            parameters = null,
            name = ILocationService::class.java.name
        )

    private val tokenProviderFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando proveedor de tokens",
            factory = { TokenProvider.getInstance() as ITokenProvider },
            name = ITokenProvider::class.java.name
        )

    private val okHttpClientFactoryFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando OkHttpClientFactory",
            factory = { OkHttpClientFactory.getInstance() as IOkHttpClientFactory },
            name = IOkHttpClientFactory::class.java.name
        )

    /**
     * Needs IOkHttpClientFactory to be registered before this factory runs.
     */
    private val retrofitFactoryFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando RETROFIT FACTORY",
            factory = { RetrofitFactory.getInstance(singletonContainer.retrieveInstance<IOkHttpClientFactory>()) as IRetrofitFactory },
            name = IRetrofitFactory::class.java.name
        )

    /**
     * Runs only after the Retrofit factory, the HTTP measure service, the token provider and the
     * log source factory are all registered.
     */
    private val sincapHttpClientFactory: FactoryItem
        get() = FactoryItem(
            title = "Creando cliente Sincap de HTTP",
            factory = {
                SincapServiceClient.getInstance(
                    retrofitFactory = singletonContainer.retrieveInstance<IRetrofitFactory>(),
                    httpMeasureExecutionService = singletonContainer.retrieveInstance<IHttpMeasureExecutionService>(),
                    tokenProvider = singletonContainer.retrieveInstance<ITokenProvider>(),
                    logSourceFactory = singletonContainer.retrieveInstance<ILogSourceFactory>()
                ) as ISincapServiceClient
            },
            name = ISincapServiceClient::class.java.name
        )

}
