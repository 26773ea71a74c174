/*
 * Backs the itinerary screen: it exposes the repository's delivery addresses, a working-status
 * flow and a loaded flag, and turns user actions into navigation calls or a background route
 * refresh. Each action creates a log source named after the class and passes it down. The refresh
 * runs under a mutex inside a timing measure and updates the working action with progress text.
 * getInstance hands out one shared instance.
 */
package com.ixlatix.sincap.viewmodels.itinerario

import com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class ItinerarioViewModel private constructor(
    private val itinerarioRepository: IItinerarioRepository,
    private val rutaDiaRepository: IRutaDiaRepository,
    private val navigationService: INavigationService,
    private val coroutineScope: CoroutineScope,
    private val measureExecutionService: IMeasureExecutionService,
    private val logSourceFactory: ILogSourceFactory,
) : BaseViewModel(), IItinerarioViewModel {

    /**
     * Each read builds a new flow that already holds true, so collectors never see a not-loaded
     * state.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    /**
     * Not cached: every read asks the repository for its flow.
     */
    override val direccionesEntrega: StateFlow<List<DireccionEntregaValueObject>>
        get() = itinerarioRepository.getDireccionesEntrega()

    override val working: StateFlow<WorkingValueObject?>
        get() = _working

    /**
     * Shared by all refreshes of this instance; internalRefrescarDatos passes its work through it.
     */
    private val mutex = Mutex()
    override fun navigateToDetail(direccionEntrega: DireccionEntregaValueObject) {
        val logSource: ILogSource = logSourceFactory.createLogSource(javaClass.simpleName)
        navigationService.navigateToDireccionEntregaDetail(direccionEntrega.id, logSource)
    }

    override fun navigateToTerminateRoute() {
        val logSource: ILogSource = logSourceFactory.createLogSource(javaClass.simpleName)
        navigationService.navigateToTerminateRoute(logSource)
    }

    override fun refrescarDatos() {
        val logSource: ILogSource = logSourceFactory.createLogSource(javaClass.simpleName)
        // The log source is created before the launch. The refresh runs in the injected scope, so
        // this call returns at once.
        coroutineScope.launch {
            internalRefrescarDatos(logSource)
        }
    }

    private suspend fun internalRefrescarDatos(logSource: ILogSource) {
        // mutexSafeRun receives both the work and an error handler. On a throwable, the handler
        // clears the working action and reports an error whose single action dismisses it.
        mutex.mutexSafeRun(
            logSource = logSource,
            callback = {
                measureExecutionService.measureExecution(operation = "Action.RefrescarRutaDia", logSource = logSource) {
                    setWorkingCurrentAction("Refrescando Ruta")
                    // Progress text from cargarRutaDia replaces the working action shown to the
                    // user.
                    rutaDiaRepository.cargarRutaDia(logSource) {
                        setWorkingCurrentAction(it)
                    }
                    // Reached only when the load finishes without throwing; on failure the error
                    // handler clears the action instead.
                    clearWorkingCurrentAction()
                }
            },
            errorFunction = { throwable ->
                clearWorkingCurrentAction()
                onError(
                    ErrorWrapper(
                        exception = throwable,
                        description = "Error al tratar de refrescar datos",
                        primaryActionDescription = "Cerrar",
                        primaryAction = { clearErrorWrapperStateFlow() },
                    )
                )
            }
        )
    }

    companion object {
        /**
         * Marked volatile so that a thread reading outside the lock sees the instance written
         * inside it.
         */
        @Volatile
        private var INSTANCE: ItinerarioViewModel? = null

        fun getInstance(
            itinerarioRepository: IItinerarioRepository,
            coroutineScope: CoroutineScope,
            navigationService: INavigationService,
            rutaDiaRepository: IRutaDiaRepository,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory,
        ): ItinerarioViewModel =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two racing callers from building two
                // instances. Once INSTANCE is set, the arguments of later calls are ignored.
                INSTANCE ?: ItinerarioViewModel(
                    itinerarioRepository,
                    rutaDiaRepository,
                    navigationService,
                    coroutineScope,
                    measureExecutionService,
                    logSourceFactory
                ).also { INSTANCE = it }
            }
    }
}
