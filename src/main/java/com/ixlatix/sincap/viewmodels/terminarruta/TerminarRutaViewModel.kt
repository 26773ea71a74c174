/*
 * Backs the end-of-route screen. It gathers the documents still waiting to sync from the visits
 * and location repositories, lets the user sync them on demand, and asks for the day's route to be
 * closed. Each public action launches on the injected scope and runs its body through
 * withMutexAndMeasureExecution, with a success block and an error block that clears the busy
 * message and calls onUnexpectedError. Fetching and syncing share one mutex, while closing the
 * route uses its own. The screen observes two StateFlows: the pending-document state with the last
 * sync tick, and a list of Throwables for documents that failed to sync.
 */
package com.ixlatix.sincap.viewmodels.terminarruta

import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.services.sync.syncmanager.valueobjects.DocumentoPendienteSincronizar
import com.ixlatix.sincap.utils.mutex.withMutexAndMeasureExecution
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.terminarruta.valueobjects.EstadoSincronizacion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 */
class TerminarRutaViewModel private constructor(
    private val visitasRepository: IVisitasRepository,
    private val locationRepository: ILocationRepository,
    private val navigationService: INavigationService,
    private val rutaDiaRepository: IRutaDiaRepository,
    private val logSourceFactory: ILogSourceFactory,
    private val coroutineScope: CoroutineScope,
    private val measureExecutionService: IMeasureExecutionService
) : BaseViewModel(), ITerminarRutaViewModel {

    private val logSourceName = javaClass.simpleName
    /**
     * Both getPendingDocuments and sincronizarDocumentos lock this mutex, and both replace
     * _estadoSincronizacion.
     */
    private val mutexLoadDocumentosPendientes = Mutex()
    /**
     * Starts with no documents and a null tick until the first load publishes real values.
     */
    private val _estadoSincronizacion =
        MutableStateFlow(EstadoSincronizacion(documentos = listOf(), ultimaSincronizacionTick = null))
    override val estadoSincronizacion: StateFlow<EstadoSincronizacion>
        get() = _estadoSincronizacion
    /**
     * Cleared when each fetch or sync starts and filled only by internalSincronizarDocumentos.
     */
    private val _documentosConErrorSincronizacion = MutableStateFlow<List<Throwable>>(listOf())
    override val documentosConErrorSincronizacion: StateFlow<List<Throwable>>
        get() = _documentosConErrorSincronizacion

    /**
     * Each read builds a new flow that already holds true, so this view model reports itself
     * loaded at once.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)
    override fun getPendingDocuments() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Getting pending documents")
        // Cleared before the coroutine launches, so old sync errors disappear as soon as a reload
        // is requested.
        _documentosConErrorSincronizacion.value = listOf()

        coroutineScope.launch {
            setWorkingCurrentAction("Obteniendo documentos pendientes de sincronizar")
            mutexLoadDocumentosPendientes.withMutexAndMeasureExecution(logger,
                "Action.ObtenerDocumentosParaSincronizar",
                {
                    // On success internalGetPendingDocuments clears the busy message itself.
                    internalGetPendingDocuments(logger)
                },
                { error ->
                    clearWorkingCurrentAction()
                    onUnexpectedError("Obtener documentos pendientes sincronizar", error)
                    // On failure the documentos list is empty, and the last sync time is kept so the
                    // screen can still show it next to the error flag.
                    _estadoSincronizacion.value =
                        EstadoSincronizacion(documentos = listOf(),
                            ultimaSincronizacionTick = visitasRepository.ultimaSincronizacion,
                            errorWhileGettingDocumentsToSync = true)
                }, measureExecutionService = measureExecutionService)
        }
    }

    override fun navigateBack() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Navigating back from Terminar Ruta")
        // Back navigation for the terminarRuta state is allowed first, and only then does the
        // navigation service go back.
        navigationService.allowBack(GlobalStates.terminarRuta, logger)
        navigationService.goBackState(logger)
    }


    override fun sincronizarDocumentos() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Sincronizar documentos bajo demanda")
        // Set before the launch so the busy message shows at once; inside the coroutine it is
        // replaced by a more specific one.
        setWorkingCurrentAction("Sincronizando")
        coroutineScope.launch {
            coroutineScope.launch {
                setWorkingCurrentAction("Sincronizando documentos")
                mutexLoadDocumentosPendientes.withMutexAndMeasureExecution(logger,
                    "Action.SincronizarDocumentosBajoDemanda",
                    {
                        internalSincronizarDocumentos(logger)
                        clearWorkingCurrentAction()
                    },
                    { error ->
                        clearWorkingCurrentAction()
                        onUnexpectedError("Al sincronizar", error)

                    }, measureExecutionService = measureExecutionService)
            }
        }
    }

    /**
     * Syncs visits and then locations, passing a callback that shows each progress message as the
     * busy text. It turns failures into Throwables, publishes them, and then reloads the pending
     * list. For example, 2 failed visits and 3 failed location groups give 3 entries.
     */
    private suspend fun internalSincronizarDocumentos(logger: ILogSource) {
        _documentosConErrorSincronizacion.value = listOf()
        val resumenVisitas =
            visitasRepository.sincronizaDocumentosPendientes({ setWorkingCurrentAction(it) }, logger)
        val errorPorSincronizar = mutableListOf<Throwable>()

        if (resumenVisitas.documentosConError.any()) {

            // Each failed visit gets its own entry holding its title and error.
            errorPorSincronizar.addAll(resumenVisitas.documentosConError.map {
                Throwable("Error al sincronizar Visita : ${it.titulo} con error ${it.error}")
            })

        }
        val resumenUbicaciones =
            locationRepository.sincronizaDocumentosPendientes({ setWorkingCurrentAction(it) },
                logger)

        if (resumenUbicaciones.documentosConError.any()) {
            // All failed location groups share a single entry that reports only their count.
            errorPorSincronizar.add(Throwable("Error al sincronizar ubicaciones, grupos pendientes: ${resumenUbicaciones.documentosConError.count()}"))
        }

        _documentosConErrorSincronizacion.value = errorPorSincronizar


        // Runs in the same locked block, so the pending list shown afterwards reflects what this
        // sync left unsent.
        internalGetPendingDocuments(logger)
    }

    override fun solicitarCerrarRuta() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        setWorkingCurrentAction("Solicitando cierre de ruta, por favor espere")
        // This uses mutexParaCerrarRuta, a different Mutex from the fetch and sync one, so the two
        // locks do not block each other.
        coroutineScope.launch {
            mutexParaCerrarRuta.withMutexAndMeasureExecution(logger,
                "Action.CerrarRutaDia",
                {
                    internalSolicitarCerrarRuta(logger)
                },
                { error ->
                    clearWorkingCurrentAction()
                    this@TerminarRutaViewModel.onUnexpectedError("Al tratar de cerrar la ruta",
                        error)
                }, measureExecutionService = measureExecutionService)
        }
    }

    /**
     * The route is closed through rutaDiaRepository first, because its response supplies the
     * idRecepcion that the visits repository needs. If that call throws, none of the later cleanup
     * or navigation runs.
     */
    private suspend fun internalSolicitarCerrarRuta(logger: ILogSource) {
        val response = rutaDiaRepository.cerrarRutaDia(logger)

        logger.debug("Limpiando repositorio de visitas")
        visitasRepository.cerrarRuta(response.idRecepcion, logger)

        logger.debug("Limpiando localizaciones")
        locationRepository.cerrarRuta(logger)

        logger.debug("Cerrar dia")
        navigationService.cerrarRuta(logger)
    }

    /**
     * It is initialized with the other properties at construction, so declaring it after its first
     * use does no harm.
     */
    private val mutexParaCerrarRuta = Mutex()

    /**
     * Visit documents go first, then location documents, into one list. For example, 4 pending
     * visits and 1 location group give 5 entries. The busy message is cleared at the end for both
     * the fetch path and the sync path.
     */
    private fun internalGetPendingDocuments(logger: ILogSource) {
        val errorPorVBorrar = mutableListOf<DocumentoPendienteSincronizar>()
        errorPorVBorrar.addAll(visitasRepository.obtenerDocumentosPendientes(logger))
        errorPorVBorrar.addAll(locationRepository.obtenerDocumentosPendientes(logger))
        _estadoSincronizacion.value =
            EstadoSincronizacion(documentos = errorPorVBorrar,
                ultimaSincronizacionTick = visitasRepository.ultimaSincronizacion)
        clearWorkingCurrentAction()
    }

    companion object {
        /**
         * Volatile, so an instance published by one thread is seen by the unsynchronized first
         * check on other threads.
         */
        @Volatile
        private var INSTANCE: TerminarRutaViewModel? = null
        fun getInstance(
            visitasRepository: IVisitasRepository,
            locationRepository: ILocationRepository,
            navigationService: INavigationService,
            rutaDiaRepository: IRutaDiaRepository,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory,
            coroutineScope: CoroutineScope,
        ) =
            INSTANCE ?: synchronized(this) {
                // The second null check stops two racing callers from both creating an instance.
                // Later calls get the existing instance and ignore their arguments.
                INSTANCE ?: TerminarRutaViewModel(
                    visitasRepository,
                    locationRepository,
                    navigationService,
                    rutaDiaRepository,
                    logSourceFactory,
                    coroutineScope, measureExecutionService
                ).also {
                    INSTANCE = it
                }
            }
    }
}
