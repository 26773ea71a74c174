package com.ixlatix.sincap.services.bootstrap

import android.app.Application
import com.ixlatix.sincap.repositories.agenda.IAgendaRepositorio
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.bootstrap.exceptions.InstanceNotFoundException
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.ixlatix.sincap.viewmodels.agenda.AgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.EditarAgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel
import com.ixlatix.sincap.viewmodels.agenda.IEditarAgendaViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.ITerminarRutaViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.TerminarRutaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BootstrapService private constructor(
    application: Application,
    singletonContainer: SingletonContainer,
    measureExecutionService: IMeasureExecutionService,
    logSourceFactory: ILogSourceFactory
)
    : IBootstrapService {

    companion object {

        /**
         * Stays null until the first getInstance call and is never cleared here.
         */
        private var intance: BootstrapService?= null

        fun getInstance(
            application: Application,
            singletonContainer: SingletonContainer,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory
        )
                : BootstrapService {
            // Double-checked: the unlocked read is the fast path, and the second check inside the
            // lock stops two first callers from both constructing. After the first call, the
            // arguments of later calls are ignored and the first instance is returned.
            return intance ?: synchronized(this){
                intance ?: BootstrapService(
                    application,
                    singletonContainer,
                    measureExecutionService,
                    logSourceFactory).apply {
                    // The instance is published inside the lock, so a caller waiting on the lock
                    // sees it on its second check.
                    intance = this
                }
            }
        }
    }

    /**
     * Constructor arguments are kept as private properties. The factories below read dependencies
     * from the container instead of these.
     */
    private val application: Application = application
    private val singletonContainer: SingletonContainer = singletonContainer
    private val measureExecutionService: IMeasureExecutionService = measureExecutionService
    private val logSourceFactory: ILogSourceFactory = logSourceFactory
    /**
     * Starts false. The setter is private, and the only change in this class is to true in
     * enableRequireDayStarted, so once set it stays true for the lifetime of the singleton.
     */
    internal var isDayStarted = false
        private set

    // Agenda Services
    private val agendaViewModelFactory: FactoryItem
        get() {
            // This is a getter, so each read builds a new FactoryItem. The registry lookups run
            // only when its factory is invoked, so dependencies have to be registered by then, not
            // when this service is built.
            return createFactoryHelper<IAgendaViewModel>(
                action = "Iniciando Agenda View Model",
                factory = {
                    val agendaRepositorioType = IAgendaRepositorio::class.java.name
                    if (!singletonContainer.instances.containsKey(agendaRepositorioType)) {
                        // Keys in the container are the fully qualified interface names
                        // (Class.name). A missing key fails fast and names the type that is
                        // absent.
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $agendaRepositorioType")
                    }
                    val agendaRepositorio = singletonContainer.instances[agendaRepositorioType] as IAgendaRepositorio

                    val navigationServiceType = INavigationService::class.java.name
                    if (!singletonContainer.instances.containsKey(navigationServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceType")
                    }
                    val navigationService = singletonContainer.instances[navigationServiceType] as INavigationService

                    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

                    val measureExecutionServiceType = IMeasureExecutionService::class.java.name
                    if (!singletonContainer.instances.containsKey(measureExecutionServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceType")
                    }
                    val measureExecutionService = singletonContainer.instances[measureExecutionServiceType] as IMeasureExecutionService

                    val logSourceFactoryType = ILogSourceFactory::class.java.name
                    if (!singletonContainer.instances.containsKey(logSourceFactoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryType")
                    }
                    val logSourceFactory = singletonContainer.instances[logSourceFactoryType] as ILogSourceFactory

                    AgendaViewModel.getInstance(
                        agendaRepositorio = agendaRepositorio,
                        navigationService = navigationService,
                        viewModelScope = viewModelScope,
                        measureExecutionService = measureExecutionService,
                        logSourceFactory = logSourceFactory)
                },
                requireDayStarted = false
            )
        }

    /**
     * Uses the same lookup order and failure rules as the agenda factory, including a separate
     * scope per invocation.
     */
    private val editarAgendaViewModelFactory: FactoryItem
        get() {
            return createFactoryHelper<IEditarAgendaViewModel>(
                action = "Iniciando Editar Agenda View Model",
                factory = {
                    val agendaRepositorioType = IAgendaRepositorio::class.java.name
                    if (!singletonContainer.instances.containsKey(agendaRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $agendaRepositorioType")
                    }
                    val agendaRepositorio = singletonContainer.instances[agendaRepositorioType] as IAgendaRepositorio

                    val navigationServiceType = INavigationService::class.java.name
                    if (!singletonContainer.instances.containsKey(navigationServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceType")
                    }
                    val navigationService = singletonContainer.instances[navigationServiceType] as INavigationService

                    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

                    val measureExecutionServiceType = IMeasureExecutionService::class.java.name
                    if (!singletonContainer.instances.containsKey(measureExecutionServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceType")
                    }
                    val measureExecutionService = singletonContainer.instances[measureExecutionServiceType] as IMeasureExecutionService

                    val logSourceFactoryType = ILogSourceFactory::class.java.name
                    if (!singletonContainer.instances.containsKey(logSourceFactoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryType")
                    }
                    val logSourceFactory = singletonContainer.instances[logSourceFactoryType] as ILogSourceFactory

                    EditarAgendaViewModel.getInstance(
                        agendaRepositorio = agendaRepositorio,
                        navigationService = navigationService,
                        viewModelScope = viewModelScope,
                        measureExecutionService = measureExecutionService,
                        logSourceFactory = logSourceFactory)
                },
                requireDayStarted = false
            )
        }

    // Terminar Ruta
    private val terminarRutaViewModelFactory: FactoryItem
        get() {
            // Needs six registered instances. The first missing one, checked in the order below,
            // throws, and no later lookup runs.
            return createFactoryHelper<ITerminarRutaViewModel>(
                action = "Iniciando Editar Agenda View Model",
                factory = {
                    val visitasRepositorioType = IVisitasRepository::class.java.name
                    if (!singletonContainer.instances.containsKey(visitasRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $visitasRepositorioType")
                    }
                    val visitasRepositorio = singletonContainer.instances[visitasRepositorioType] as IVisitasRepository

                    val locationRepositorioType = ILocationRepository::class.java.name
                    if (!singletonContainer.instances.containsKey(locationRepositorioType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $locationRepositorioType")
                    }
                    val locationRepositorio = singletonContainer.instances[locationRepositorioType] as ILocationRepository

                    val navigationServiceType = INavigationService::class.java.name
                    if (!singletonContainer.instances.containsKey(navigationServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $navigationServiceType")
                    }
                    val navigationService = singletonContainer.instances[navigationServiceType] as INavigationService

                    val rutaDiaRepositoryType = IRutaDiaRepository::class.java.name
                    if (!singletonContainer.instances.containsKey(rutaDiaRepositoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $rutaDiaRepositoryType")
                    }
                    val rutaDiaRepository = singletonContainer.instances[rutaDiaRepositoryType] as IRutaDiaRepository

                    val measureExecutionServiceType = IMeasureExecutionService::class.java.name
                    if (!singletonContainer.instances.containsKey(measureExecutionServiceType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $measureExecutionServiceType")
                    }
                    val measureExecutionService = singletonContainer.instances[measureExecutionServiceType] as IMeasureExecutionService

                    val logSourceFactoryType = ILogSourceFactory::class.java.name
                    if (!singletonContainer.instances.containsKey(logSourceFactoryType)) {
                        throw InstanceNotFoundException("${singletonContainer.logPrefix} No se encontró registrada una instancia para el tipo $logSourceFactoryType")
                    }
                    val logSourceFactory = singletonContainer.instances[logSourceFactoryType] as ILogSourceFactory

                    TerminarRutaViewModel.getInstance(
                        visitasRepositorio = visitasRepositorio,
                        locationRepositorio = locationRepositorio,
                        navigationService = navigationService,
                        rutaDiaRepository = rutaDiaRepository,
                        measureExecutionService = measureExecutionService,
                        logSourceFactory = logSourceFactory,
                        viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO))
                },
                requireDayStarted = false
            )
        }

    /**
     * Describes how to build one state-controlled object. type is the Java class name of the
     * requested interface, and the factory itself is deferred until invoked. postLoadedAction is
     * null when there is nothing to run after loading.
     */
    data class FactoryItem(
        val action: String,
        val factory: () -> IStateControlledObject,
        val postLoadedAction: (suspend () -> Unit)? = null,
        val requireDayStarted: Boolean,
        val type: String,
    )

    /**
     * Inline with reified T, so T::class is available at runtime to fill type. The lambdas are
     * noinline because they are stored in FactoryItem, not called here. For example, T =
     * IAgendaViewModel gives type "com.ixlatix.sincap.viewmodels.agenda.IAgendaViewModel".
     */
    private inline fun <reified T: IStateControlledObject> createFactoryHelper(
        action: String,
        noinline factory: () -> T,
        noinline postLoadedAction: (suspend () -> Unit)? = null,
        requireDayStarted: Boolean
    ) : FactoryItem {

        return FactoryItem(
            action = action,
            factory = factory,
            postLoadedAction = postLoadedAction,
            requireDayStarted = requireDayStarted,
            type = T::class.java.name,)
    }

    /**
     * One-way switch that marks the day as started and has no reset here.
     */
    private fun enableRequireDayStarted () {
        isDayStarted = true
    }
}
