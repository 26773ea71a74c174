package com.ixlatix.sincap.services.bootstrap

import android.app.Application
import com.ixlatix.sincap.repositories.authentication.AuthenticationRepository
import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.datasources.DataSourcesRepository
import com.ixlatix.sincap.repositories.datasources.IDataSourcesRepository
import com.ixlatix.sincap.repositories.internetsettings.IInternetSettingsRepository
import com.ixlatix.sincap.repositories.internetsettings.InternetSettingsRepository
import com.ixlatix.sincap.repositories.navigation.NavigationInMemoryRepository
import com.ixlatix.sincap.repositories.navigation.NavigationRepository
import com.ixlatix.sincap.repositories.version.IVersionRepository
import com.ixlatix.sincap.repositories.version.VersionRepository
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.download.DownloadService
import com.ixlatix.sincap.services.download.IDownloadService
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.infra.IOkHttpClientFactory
import com.ixlatix.sincap.services.httpservices.infra.IRetrofitFactory
import com.ixlatix.sincap.services.install.IInstallService
import com.ixlatix.sincap.services.install.InstallService
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.IStoreUtils
import com.ixlatix.sincap.services.store.StoreStringObjectServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Looks up the registered instance for the type's class name, failing when none was registered
private inline fun <reified T : Any> SingletonContainer.requireInstance(): T {
    // The lookup key is the fully qualified Java class name of T. An instance is found only if it
    // was registered under exactly that name. Asking for an interface will not find an instance
    // registered under its implementing class, and the reverse also fails.
    val name = T::class.java.name
    if (!instances.containsKey(name)) {
        throw InstanceNotFoundException("$logPrefix No se encontró registrada una instancia para el tipo $name")
    }
    // Because T is reified, this cast is checked at runtime. An instance of the wrong type throws
    // ClassCastException here instead of failing later.
    return instances[name] as T
}

class BootstrapService private constructor(
    private val application: Application
) : IBootstrapService {

    private val singletonContainer = SingletonContainer(BootstrapService::class.java.name, null)

    companion object {
        // Each call builds a new BootstrapService with its own SingletonContainer. Instances are
        // shared only through the same BootstrapService object.
        fun getInstance(application : Application): BootstrapService {
            return BootstrapService(application)
        }
    }

    /**
     * The factory lambda resolves its dependencies only when it is invoked. Those dependencies
     * must already be in the container by then, or requireInstance throws
     * InstanceNotFoundException. classType is the name the product is meant to be found by.
     */
    class FactoryItem(
        val logMessage: String,
        val factory: () -> Any,
        val dependencies: MutableList<Class<*>?>? = null,
        val isMutableDependency: Boolean = false,
        val classType: String? = null
    )

    private fun getDownloadServiceFactory() : FactoryItem {
        return FactoryItem(
            "Creando servicio de escargot de archivos",
            {
                // Needs IOkHttpClientFactory, ILogSourceFactory and IStoreUtils to be registered
                // first.
                val okHttpClientFactory = singletonContainer.requireInstance<IOkHttpClientFactory>()
                val logSourceFactory = singletonContainer.requireInstance<ILogSourceFactory>()
                DownloadService.getInstance(
                    okHttpClientFactory,
                    singletonContainer.requireInstance<IStoreUtils>(),
                    logSourceFactory
                )
            },
            classType = IDownloadService::class.java.name
        )
    }

    private fun getInstallServiceFactory() : FactoryItem {
        return FactoryItem(
            "Creando servicios de instalación",
            {
                // Depends only on the application, so this factory can run in any order.
                InstallService.getInstance(application)
            },
            classType = IInstallService::class.java.name
        )
    }

    private fun getStoreStringObjectServiceFactoryFactory() : FactoryItem {
        return FactoryItem(
            "Creando servicio de almacenamiento de objetos string",
            {
                // The internet settings, authentication, navigation and data sources factories all
                // require IStoreStringObjectServiceFactory. This one must therefore run before any
                // of them.
                StoreStringObjectServiceFactory.getInstance(
                    singletonContainer.requireInstance<IStoreUtils>()
                )
            },
            classType = IStoreStringObjectServiceFactory::class.java.name
        )
    }

    private fun getInternetSettingsRepositoryFactory(logSource: ILogSource) : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de configuración de internet",
            {
                // Each repository gets its own scope. With SupervisorJob, a failing child
                // coroutine does not cancel its siblings. Dispatchers.IO keeps the work off the
                // main thread.
                InternetSettingsRepository.getInstance(
                    singletonContainer.requireInstance<IRetrofitFactory>(),
                    singletonContainer.requireInstance<IStoreStringObjectClient>(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    logSource)
            },
            classType = IInternetSettingsRepository::class.java.name
        )
    }

    /**
     * logSource is captured when this item is created, not when the factory runs.
     */
    private fun getAuthenticationRepository(logSource: ILogSource) : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de autenticación",
            {
                val sincapServiceClient = singletonContainer.requireInstance<ISincapServiceClient>()
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                val storeStringObjectClient = singletonContainer.requireInstance<IStoreStringObjectClient>()
                AuthenticationRepository.getInstance(
                    sincapServiceClient,
                    scope,
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    storeStringObjectClient,
                    logSource
                )
            },
            classType = IAuthenticationRepository::class.java.name
        )
    }

    /**
     * Registered under the concrete class name, so lookups must use NavigationInMemoryRepository
     * itself rather than an interface.
     */
    private fun getNavigationInMemoryRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de navegación en memoria",
            {
                NavigationInMemoryRepository.getInstance()
            },
            classType = NavigationInMemoryRepository::class.java.name
        )
    }

    /**
     * Also keyed by the concrete class name, and needs ILogSourceFactory to be registered
     * beforehand.
     */
    private fun getNavigationRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio de navegación con almacenamiento",
            {
                NavigationRepository.getInstance(
                    singletonContainer.requireInstance<IStoreStringObjectClient>(),
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    singletonContainer.requireInstance<ILogSourceFactory>()
                )
            },
            classType = NavigationRepository::class.java.name
        )
    }

    private fun getVersionRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando Version repositorio",
            {
                VersionRepository.getInstance(
                    singletonContainer.requireInstance<ISincapServiceClient>(),
                )
            },
            classType = IVersionRepository::class.java.name
        )
    }

    private fun getDataSourceRepositoryFactory() : FactoryItem {
        return FactoryItem(
            "Iniciando repositorio Data Sources",
            {
                DataSourcesRepository.getInstance(
                    singletonContainer.requireInstance<IStoreStringObjectServiceFactory>(),
                    singletonContainer.requireInstance<IStoreStringObjectClient>(),
                    CoroutineScope(SupervisorJob() + Dispatchers.IO),
                    singletonContainer.requireInstance<ILogSourceFactory>()
                )
            },
            classType = IDataSourcesRepository::class.java.name
        )
    }

}
