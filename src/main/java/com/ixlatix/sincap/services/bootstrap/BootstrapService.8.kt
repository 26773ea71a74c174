package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.formsutils.IFormOperationsServiceFactory
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.viewmodels.forms.FormsViewModel
import com.ixlatix.sincap.viewmodels.forms.IFormsViewModel
import com.ixlatix.sincap.viewmodels.itinerario.DireccionEntregaDetailViewModel
import com.ixlatix.sincap.viewmodels.itinerario.IDireccionEntregaDetailViewModel
import com.ixlatix.sincap.viewmodels.itinerario.IItinerarioViewModel
import com.ixlatix.sincap.viewmodels.itinerario.ItinerarioViewModel
import com.ixlatix.sincap.viewmodels.visita.IVisitaViewModel
import com.ixlatix.sincap.viewmodels.visita.VisitaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Builds the FactoryItem entries for the shared view models. Every dependency is read from
 * singletonContainer.instances, keyed by the fully qualified Java name of its interface, so an
 * object registered under any other key, such as an implementation class name, is not found here.
 */
class BootstrapService(private val singletonContainer: SingletonContainer) : IBootstrapService {

    /**
     * Factory para crear la instancia del viewmodel IItinerarioViewModel
     */
    private fun getItinerarioViewModelFactory(): FactoryItem {
        // Nothing is resolved when the factory is built. The lookups run only when this lambda is
        // invoked, so the repositories and services must be registered in singletonContainer
        // before that call, not before this method runs. Every invocation repeats all the lookups
        // and creates a new CoroutineScope.
        val getInstance: () -> ISharedViewModel? = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryName = IItinerarioRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryName) == false) {
                // The checks run in the order written and stop at the first missing type, so each
                // attempt reports only one missing registration. The message starts with logPrefix
                // and names the full Java name, for example
                // "com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository".
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryName")
            }
            val repository = singletonContainer.instances[repositoryName] as IItinerarioRepository

            // Ámbito de corrutinas propio del ViewModel sobre Dispatchers.IO
            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                // containsKey only proves that the key exists. If the stored object does not
                // implement the interface, the cast that follows throws ClassCastException instead
                // of InstanceNotFoundException.
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val repositoryRutaDiaName = IRutaDiaRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryRutaDiaName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryRutaDiaName")
            }
            val repositoryRutaDia = singletonContainer.instances[repositoryRutaDiaName] as IRutaDiaRepository

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            ItinerarioViewModel.getInstance(
                repository,
                coroutineLifeCycle,
                navigationService,
                repositoryRutaDia,
                measureExecutionService,
                logSourceFactory)
        }
        // The last argument is the view model interface's Java name, in the same key format as the
        // lookups above.
        return FactoryItem("Iniciando Route State View Model", getInstance, null, false, IItinerarioViewModel::class.java.name)
    }

    /**
     * Factory para crear la instancia del viewmodel IDireccionEntregaDetailViewModel
     */
    private fun getDireccionEntregaViewModelFactory(): FactoryItem {
        // Requires IItinerarioRepository, IVisitasRepository, INavigationService,
        // ILogSourceFactory and IMeasureExecutionService to be registered. The scope combines
        // SupervisorJob with Dispatchers.IO, so a failing child coroutine does not cancel its
        // siblings. The scope has no parent job, so nothing outside the view model cancels it.
        val getInstance: () -> ISharedViewModel? = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryName = IItinerarioRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryName")
            }
            val repository = singletonContainer.instances[repositoryName] as IItinerarioRepository

            val repositoryVisitaName = IVisitasRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryVisitaName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryVisitaName")
            }
            val repositoryVisita = singletonContainer.instances[repositoryVisitaName] as IVisitasRepository

            // Ámbito de corrutinas propio del ViewModel sobre Dispatchers.IO
            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            DireccionEntregaDetailViewModel.getInstance(
                repository,
                repositoryVisita,
                coroutineLifeCycle,
                navigationService,
                logSourceFactory,
                measureExecutionService)
        }
        // The key passed here is the IDireccionEntregaDetailViewModel interface name, not the
        // DireccionEntregaDetailViewModel class name.
        return FactoryItem("Iniciando Direccion Entrega Detalle View Model", getInstance, null, false, IDireccionEntregaDetailViewModel::class.java.name)
    }

    /**
     * Factory para crear la instancia del viewmodel IVisitaViewModel
     */
    private fun getVisitaViewModelFactory(): FactoryItem {
        // This lambda has the most dependencies of the four. IVisitasRepository,
        // ILogSourceFactory, IMeasureExecutionService, INavigationService, IFormsRepository,
        // ILocationRepository and IFormOperationsServiceFactory must all be registered, or the
        // first one missing in this order aborts creation.
        val getInstance: () -> ISharedViewModel? = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryVisitaName = IVisitasRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryVisitaName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryVisitaName")
            }
            val repositoryVisita = singletonContainer.instances[repositoryVisitaName] as IVisitasRepository

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val repositoryFormularioName = IFormsRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryFormularioName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryFormularioName")
            }
            val repositoryFormulario = singletonContainer.instances[repositoryFormularioName] as IFormsRepository

            val repositoryLocationName = ILocationRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryLocationName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryLocationName")
            }
            val repositoryLocation = singletonContainer.instances[repositoryLocationName] as ILocationRepository

            val formsOperationsServiceFactoryName = IFormOperationsServiceFactory::class.java.name
            if (singletonContainer.instances.containsKey(formsOperationsServiceFactoryName) == false) {
                // The variable is spelled formsOperations here but formOperations in the Forms
                // factory. Both read the same IFormOperationsServiceFactory key.
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formsOperationsServiceFactoryName")
            }
            val formsOperationsServiceFactory = singletonContainer.instances[formsOperationsServiceFactoryName] as IFormOperationsServiceFactory

            VisitaViewModel.getInstance(
                repositoryVisita,
                logSourceFactory,
                measureExecutionService,
                coroutineLifeCycle,
                navigationService,
                repositoryFormulario,
                repositoryLocation,
                formsOperationsServiceFactory)
        }
        // As in the other factories, the entry is identified by the IVisitaViewModel interface
        // name.
        return FactoryItem("Iniciando Visita View Model", getInstance, null, false, IVisitaViewModel::class.java.name)
    }

    /**
     * Factory para crear la instancia del viewmodel IFormsViewModel
     */
    private fun getFormsViewModelFactory(): FactoryItem {
        // Here repository is the IVisitasRepository. FormsViewModel receives no IFormsRepository;
        // form work goes through the IFormOperationsServiceFactory resolved below.
        val getInstance: () -> ISharedViewModel? = {
            // Cada dependencia se obtiene del contenedor de singletons; si no está registrada se lanza InstanceNotFoundException
            val repositoryName = IVisitasRepository::class.java.name
            if (singletonContainer.instances.containsKey(repositoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $repositoryName")
            }
            val repository = singletonContainer.instances[repositoryName] as IVisitasRepository

            val measureExecutionServiceName = IMeasureExecutionService::class.java.name
            if (singletonContainer.instances.containsKey(measureExecutionServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceName")
            }
            val measureExecutionService = singletonContainer.instances[measureExecutionServiceName] as IMeasureExecutionService

            val coroutineLifeCycle = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val formOperationsServiceFactoryName = IFormOperationsServiceFactory::class.java.name
            if (singletonContainer.instances.containsKey(formOperationsServiceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $formOperationsServiceFactoryName")
            }
            val formOperationsServiceFactory = singletonContainer.instances[formOperationsServiceFactoryName] as IFormOperationsServiceFactory

            val navigationServiceName = INavigationService::class.java.name
            if (singletonContainer.instances.containsKey(navigationServiceName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceName")
            }
            val navigationService = singletonContainer.instances[navigationServiceName] as INavigationService

            val logSourceFactoryName = ILogSourceFactory::class.java.name
            if (singletonContainer.instances.containsKey(logSourceFactoryName) == false) {
                throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryName")
            }
            val logSourceFactory = singletonContainer.instances[logSourceFactoryName] as ILogSourceFactory

            FormsViewModel.getInstance(repository,
                measureExecutionService,
                coroutineLifeCycle,
                formOperationsServiceFactory,
                navigationService,
                logSourceFactory)
        }
        // As in the other factories, the entry is identified by the IFormsViewModel interface
        // name.
        return FactoryItem("Iniciando Forms View Model", getInstance, null, false, IFormsViewModel::class.java.name)
    }
}
