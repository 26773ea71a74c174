package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.repositories.agenda.AgendaRepositorio
import com.ixlatix.sincap.repositories.agenda.IAgendaRepositorio
import com.ixlatix.sincap.repositories.forms.FormsRepository
import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.imagesforms.IImageFormRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.repositories.visitas.VisitasRepository
import com.ixlatix.sincap.repositories.visitas.models.IVisitasModelFactory
import com.ixlatix.sincap.repositories.visitas.models.VisitasModelFactory
import com.ixlatix.sincap.repositories.visitashistorico.IVisitasHistoricoRepositorio
import com.ixlatix.sincap.repositories.visitashistorico.VisitasHistoricoRepositorio
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.store.IStoreStringObjectClient
import com.ixlatix.sincap.services.store.IStoreStringObjectServiceFactory
import com.ixlatix.sincap.services.sync.syncmanager.ISincronizarManager
import com.ixlatix.sincap.viewmodels.forms.adapters.FormItemAdapterFactory
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Builds the factory items that create the repositories and adapter factories.
// Each dependency is resolved from the singleton container by its type name and
// fails with InstanceNotFoundException when no instance was registered.
class BootstrapService(
    private val singletonContainer: SingletonContainer,
) : IBootstrapService {

    /**
     * The lambda below is not run here, so nothing is looked up when this item is built. Each
     * dependency is read from the container only when the function runs. That means
     * IStoreStringObjectClient, IStoreStringObjectServiceFactory and IImageFormRepository must
     * already be registered by then.
     */
    private fun getFormsRepositoryFactory(): FactoryItem {
        val function = {
            val storeClientName = IStoreStringObjectClient::class.java.name
            if (!singletonContainer.instances.containsKey(storeClientName)) {
                // The missing type is reported by its fully qualified class name. That is the same
                // string used as the lookup key.
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeClientName")
            }
            val storeClient = singletonContainer.instances[storeClientName] as IStoreStringObjectClient

            val storeFactoryName = IStoreStringObjectServiceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(storeFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeFactoryName")
            }
            val storeFactory = singletonContainer.instances[storeFactoryName] as IStoreStringObjectServiceFactory

            val imageFormRepositoryName = IImageFormRepository::class.java.name
            if (!singletonContainer.instances.containsKey(imageFormRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $imageFormRepositoryName")
            }
            val imageFormRepository = singletonContainer.instances[imageFormRepositoryName] as IImageFormRepository

            FormsRepository.getInstance(storeClient, storeFactory, imageFormRepository)
        }
        // The Java class name includes the package, so two interfaces with the same simple name in
        // different packages never share a key.
        val name = IFormsRepository::class.java.name
        // The item's name uses the same key form as the lookups above. This is the key that
        // getVisitasHistoricoRepositoryFactory and getVisitasRepositoryFactory check for
        // IFormsRepository.
        return FactoryItem("Iniciando formularios repositorio", function, null, false, name)
    }

    private fun getFormItemAdapterFactoryFactory(): FactoryItem {
        // All four dependencies are checked in order, and the first missing one stops the
        // function. The adapter factory is never created with a partial set.
        val function = {
            val imageFormRepositoryName = IImageFormRepository::class.java.name
            if (!singletonContainer.instances.containsKey(imageFormRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $imageFormRepositoryName")
            }
            val imageFormRepository = singletonContainer.instances[imageFormRepositoryName] as IImageFormRepository

            val locationRepositoryName = ILocationRepository::class.java.name
            if (!singletonContainer.instances.containsKey(locationRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $locationRepositoryName")
            }
            val locationRepository = singletonContainer.instances[locationRepositoryName] as ILocationRepository

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(logSourceFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            val rutaDiaRepositoryName = IRutaDiaRepository::class.java.name
            if (!singletonContainer.instances.containsKey(rutaDiaRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $rutaDiaRepositoryName")
            }
            val rutaDiaRepository = singletonContainer.instances[rutaDiaRepositoryName] as IRutaDiaRepository

            FormItemAdapterFactory.getInstance(imageFormRepository, locationRepository, rutaDiaRepository, logSourceFactory)
        }
        val name = IFormItemAdapterFactory::class.java.name
        return FactoryItem("Iniciando Form Item Adapter Factory", function, null, false, name)
    }

    /**
     * The logger is captured when this item is built, so it comes from the caller and not from the
     * container. Every other dependency is read from the container when the function runs.
     */
    private fun getVisitasHistoricoRepositoryFactory(logger: ILogSource): FactoryItem {
        // Each run creates its own scope. The SupervisorJob means one failed child coroutine does
        // not cancel its siblings, and Dispatchers.IO keeps that work off the calling thread. If a
        // lookup below throws, the scope is dropped before anything is launched in it.
        val function = {
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val storeClientName = IStoreStringObjectClient::class.java.name
            if (!singletonContainer.instances.containsKey(storeClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeClientName")
            }
            val storeClient = singletonContainer.instances[storeClientName] as IStoreStringObjectClient

            val storeFactoryName = IStoreStringObjectServiceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(storeFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeFactoryName")
            }
            val storeFactory = singletonContainer.instances[storeFactoryName] as IStoreStringObjectServiceFactory

            val formsRepositoryName = IFormsRepository::class.java.name
            if (!singletonContainer.instances.containsKey(formsRepositoryName)) {
                // This lookup depends on the forms repository item having already run and
                // registered IFormsRepository. If it has not, this throws instead of waiting.
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formsRepositoryName")
            }
            val formsRepository = singletonContainer.instances[formsRepositoryName] as IFormsRepository

            VisitasHistoricoRepositorio.getInstance(scope, storeClient, storeFactory, formsRepository, logger)
        }
        val name = IVisitasHistoricoRepositorio::class.java.name
        return FactoryItem("Iniciando visitas historico repositorio", function, null, false, name)
    }

    /**
     * VisitasModelFactory only needs IRutaDiaRepository. It must be registered before the visitas
     * repository item runs, because that item reads IVisitasModelFactory.
     */
    private fun getVisitasModelFactoryFactory(): FactoryItem {
        val function = {
            val rutaDiaRepositoryName = IRutaDiaRepository::class.java.name
            if (!singletonContainer.instances.containsKey(rutaDiaRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $rutaDiaRepositoryName")
            }
            val rutaDiaRepository = singletonContainer.instances[rutaDiaRepositoryName] as IRutaDiaRepository

            VisitasModelFactory.getInstance(rutaDiaRepository)
        }
        val name = IVisitasModelFactory::class.java.name
        // This description is the same text used by the visitas repository item. Log lines built
        // from the description alone cannot tell the two apart, but the name can.
        return FactoryItem("Iniciando visitas repositorio", function, null, false, name)
    }

    /**
     * This item has the longest dependency chain. The visitas model factory, forms repository and
     * visitas historico repository items must all have run before it.
     */
    private fun getVisitasRepositoryFactory(logger: ILogSource): FactoryItem {
        val function = {
            val visitasModelFactoryName = IVisitasModelFactory::class.java.name
            if (!singletonContainer.instances.containsKey(visitasModelFactoryName)) {
                // The cast after each check fails with ClassCastException if the object stored
                // under the key does not implement the interface.
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $visitasModelFactoryName")
            }
            val visitasModelFactory = singletonContainer.instances[visitasModelFactoryName] as IVisitasModelFactory

            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val storeClientName = IStoreStringObjectClient::class.java.name
            if (!singletonContainer.instances.containsKey(storeClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeClientName")
            }
            val storeClient = singletonContainer.instances[storeClientName] as IStoreStringObjectClient

            val storeFactoryName = IStoreStringObjectServiceFactory::class.java.name
            if (!singletonContainer.instances.containsKey(storeFactoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $storeFactoryName")
            }
            val storeFactory = singletonContainer.instances[storeFactoryName] as IStoreStringObjectServiceFactory

            val formsRepositoryName = IFormsRepository::class.java.name
            if (!singletonContainer.instances.containsKey(formsRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formsRepositoryName")
            }
            val formsRepository = singletonContainer.instances[formsRepositoryName] as IFormsRepository

            val measureServiceName = IMeasureExecutionService::class.java.name
            if (!singletonContainer.instances.containsKey(measureServiceName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureServiceName] as IMeasureExecutionService

            val sincronizarManagerName = ISincronizarManager::class.java.name
            if (!singletonContainer.instances.containsKey(sincronizarManagerName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $sincronizarManagerName")
            }
            val sincronizarManager = singletonContainer.instances[sincronizarManagerName] as ISincronizarManager

            val sincapClientName = ISincapServiceClient::class.java.name
            if (!singletonContainer.instances.containsKey(sincapClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $sincapClientName")
            }
            val sincapClient = singletonContainer.instances[sincapClientName] as ISincapServiceClient

            val historicoRepositorioName = IVisitasHistoricoRepositorio::class.java.name
            if (!singletonContainer.instances.containsKey(historicoRepositorioName)) {
                // IVisitasHistoricoRepositorio must be registered first. Its own item in turn
                // needs IFormsRepository, so the forms item has to run before both.
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $historicoRepositorioName")
            }
            val historicoRepositorio = singletonContainer.instances[historicoRepositorioName] as IVisitasHistoricoRepositorio

            val imageFormRepositoryName = IImageFormRepository::class.java.name
            if (!singletonContainer.instances.containsKey(imageFormRepositoryName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $imageFormRepositoryName")
            }
            val imageFormRepository = singletonContainer.instances[imageFormRepositoryName] as IImageFormRepository

            VisitasRepository.getInstance(
                visitasModelFactory,
                scope,
                storeClient,
                storeFactory,
                formsRepository,
                logger,
                sincronizarManager,
                sincapClient,
                measureExecutionService,
                historicoRepositorio,
                imageFormRepository,
            )
        }
        val name = IVisitasRepository::class.java.name
        return FactoryItem("Iniciando visitas repositorio", function, null, false, name)
    }

    /**
     * AgendaRepositorio depends only on ISincapServiceClient, so it can run as soon as the service
     * client is registered.
     */
    private fun getAgendaRepositorioFactory(): FactoryItem {
        val function = {
            val sincapClientName = ISincapServiceClient::class.java.name
            if (!singletonContainer.instances.containsKey(sincapClientName)) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $sincapClientName")
            }
            val sincapClient = singletonContainer.instances[sincapClientName] as ISincapServiceClient

            AgendaRepositorio.getInstance(sincapClient)
        }
        val name = IAgendaRepositorio::class.java.name
        return FactoryItem("Iniciando itinerario repositorio", function, null, false, name)
    }
}
