package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.repositories.authentication.IAuthenticationRepository
import com.ixlatix.sincap.repositories.datasources.IDataSourcesRepository
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.repositories.imagesforms.ImageFormRepository
import com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository
import com.ixlatix.sincap.repositories.itinerario.ItinerarioRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.location.LocationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.rutadia.RutaDiaRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.cache.ServiceCache
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.location.ILocationService
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.store.IStoreImagesObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.store.IStoreUtils
import com.ixlatix.sincap.services.sync.ISincronizarService
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BootstrapService(
    private val singletonContainer: SingletonContainer
) : IBootstrapService {

    // Looks up the registered instance for the type's class name; fails if none was registered.
    private inline fun <reified T : Any> resolve(): T {
        // The key is the Java class name of the requested type, so an instance registered under
        // its concrete class is not found when asked for by its interface.
        val name = T::class.java.name
        if (!singletonContainer.instances.containsKey(name)) {
            throw InstanceNotFoundException(
                "${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $name"
            )
        }
        // The cast to a reified T is checked, so a registered instance of the wrong type fails
        // here with ClassCastException.
        return singletonContainer.instances[name] as T
    }

    private fun getLocationRepositoryFactory(
        logger: ILogSource
    ): FactoryItem {
        // Each factory call builds its own scope, and SupervisorJob keeps one failed child
        // coroutine from cancelling the repository's other coroutines.
        val factory: () ->  Any = {
            LocationRepository.getInstance(
                resolve<ILocationService>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                resolve<IStoreStringObjectClient>(),
                resolve<IStoreStringObjectServiceFactory>(),
                resolve<ISincronizarManager>(),
                resolve<ISincapServiceClient>(),
                resolve<IMeasureExecutionService>(),
                logger,
            )
        }

        // The last argument is the interface name, the same key that resolve uses when other
        // factories ask for this repository.
        return FactoryItem(
            "Iniciando repositorio de ubicaciones",
            factory,
            null,
            false,
            ILocationRepository::class.java.name,
        )
    }

    private fun getRutaDiaRepositoryFactory(
        logger: ILogSource
    ): FactoryItem {
        val factory: () ->  Any = {
            RutaDiaRepository.getInstance(
                resolve<ISincapServiceClient>(),
                resolve<ILocationService>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                resolve<IDataSourcesRepository>(),
                resolve<IStoreStringObjectServiceFactory>(),
                resolve<IStoreStringObjectClient>(),
                resolve<ISincronizarService>(),
                resolve<IAuthenticationRepository>(),
                resolve<ILogSourceFactory>(),
                logger
            )
        }

        // The location service is resolved again when disposing, so it must still be registered at
        // that point.
        val disposeFunction: suspend () -> Unit = {
            resolve<ILocationService>().stopLocationUpdates()
        }

        return FactoryItem(
            "Iniciando repositorio ruta dia",
            factory,
            disposeFunction,
            false,
            IRutaDiaRepository::class.java.name,
        )
    }

    private fun getItinerarioRepositoryFactory(): FactoryItem {
        // The resolve calls run only when the factory is invoked, so IRutaDiaRepository and
        // IVisitasRepository must already be in the container by then.
        val factory: () ->  Any = {
            ItinerarioRepository.getInstance(
                resolve<IRutaDiaRepository>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                resolve<ILogSourceFactory>(),
                resolve<IVisitasRepository>(),
            )
        }

        return FactoryItem(
            "Iniciando itinerario repositorio",
            factory,
            null,
            false,
            IItinerarioRepository::class.java.name,
        )
    }

    private fun getImageFormRepositoryFactory(
        logger: ILogSource
    ): FactoryItem {
        // Each factory call creates a new ServiceCache, so the cache is not shared with other
        // services.
        val factory: () ->  Any = {
            ImageFormRepository.getInstance(
                resolve<IStoreImagesObjectClient>(),
                resolve<IStoreStringObjectClient>(),
                resolve<IStoreStringObjectServiceFactory>(),
                resolve<IStoreUtils>(),
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                ServiceCache(),
                resolve<ISincapServiceClient>(),
                logger
            )
        }

        return FactoryItem(
            "Iniciando imágenes repositorio",
            factory,
            null,
            false,
            IImageFormRepository::class.java.name,
        )
    }
}
