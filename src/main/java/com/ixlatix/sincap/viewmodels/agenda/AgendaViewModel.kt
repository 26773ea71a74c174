/*
 * Drives the agenda screen for one selected date. Changing the date publishes it and then launches
 * a background load. The load fetches that day's delivery addresses from the repository, shows
 * progress as working messages, and replaces the displayed list when it succeeds. If the load
 * fails, it publishes an error that offers a retry for the same date or a way back. Editing and
 * back actions go to the navigation service, and the class is a process-wide singleton obtained
 * through the companion.
 */
package com.ixlatix.sincap.viewmodels.agenda

import com.ixlatix.sincap.repositories.agenda.IAgendaRepositorio
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so instances come only from getInstance.
 */
class AgendaViewModel private constructor(
    private val agendaRepositorio: IAgendaRepositorio,
    private val coroutineScope: CoroutineScope,
    private val navigationService: INavigationService,
    private val measureExecutionService: IMeasureExecutionService,
    private val logSourceFactory: ILogSourceFactory

) : BaseViewModel(), IAgendaViewModel {
    private val logPrefix = "[AgendaViewModel]"

    // No hay estado que cargar: siempre está cargado
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    // Fecha actual seleccionada
    private val _fechaSeleccionada = MutableStateFlow(LocalDateUtils.now())
    override val fechaSeleccionada: StateFlow<LocalDate>
        get() = _fechaSeleccionada

    // Información que se muestra
    private val _direccionesEntrega = MutableStateFlow<List<AgendaDireccionEntrega>>(mutableListOf())
    override val direccionesEntrega: StateFlow<List<AgendaDireccionEntrega>>
        get() = _direccionesEntrega

    /**
     * Passed to mutexSafeRun around each agenda load.
     */
    private val _workingMutex = Mutex()
    override val working: StateFlow<WorkingValueObject?>
        get() = _working

    /**
     * Publishes the new date at once and returns without waiting. The load runs later in
     * coroutineScope and reads the date from fechaSeleccionada when it starts.
     */
    override fun updateFechaAndRefresh(fecha: LocalDate) {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
        _fechaSeleccionada.value = fecha
        coroutineScope.launch {
            internalGetAgenda(logger)
        }
    }

    override fun editarDia() {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)

        // Opens the editor for whatever date is currently selected.
        navigationService.navigateToEditarAgenda(fechaSeleccionada.value, logger)
    }

    override fun goBackState() {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
        navigationService.goBackState(logger)
    }

    /**
     * Loads the agenda for the selected date. If it fails, the previous list stays on screen
     * because the assignment to _direccionesEntrega is never reached.
     */
    private suspend fun internalGetAgenda(logger: ILogSource){
        // Read once so that the log line, progress text, repository query and error message all
        // refer to the same date, even if the selection changes during the load.
        val fechaCaptured = fechaSeleccionada.value
        // Clears any earlier error before the new attempt starts.
        clearErrorWrapperStateFlow()

        // The first lambda receives the failure. It removes the working message, which the success
        // path clears only at its end, and raises a retryable error for the captured date.
        _workingMutex.mutexSafeRun({
            clearWorkingCurrentAction()
            setErrorWhileGetAgenda(it, fechaCaptured)
        }, logger) {
            measureExecutionService.measureExecution("Action.ObtenerAgenda", logger) { trace ->
                logger.information("$logPrefix cargando agenda para la fecha ${LocalDateUtils.formatDate(fechaCaptured)}")
                // Initial working message, which the repository's progress callback below replaces
                // with its own step descriptions.
                setWorkingCurrentAction("Cargando agenda para ${LocalDateUtils.formatDate(fechaCaptured)}")

                val direccionesPrevistas = agendaRepositorio.getDireccionEntregaParaFecha(
                    fecha = fechaCaptured,
                    progressCallback = { nuevaAccion: String ->
                        setWorkingCurrentAction(nuevaAccion)
                    },
                    logSource = logger
                )

                logger.information("$logPrefix Total direcciones entrega recibidas ${direccionesPrevistas.size}")

                // The whole list is replaced rather than merged, so an empty result empties the
                // screen.
                _direccionesEntrega.value = direccionesPrevistas

                clearWorkingCurrentAction()
            }
        }
    }

    /**
     * Retry selects the failed date again and reloads it, while Cancel leaves the screen. The
     * description uses LocalDate's default ISO year-month-day text, not the
     * LocalDateUtils.formatDate text used in the logs.
     */
    private fun setErrorWhileGetAgenda(throwable: Throwable, fecha: LocalDate) {
        onError(ErrorWrapper(
            exception = throwable,
            description = "Error al cargar la agenda para $fecha",
            primaryActionDescription = "Reintentar",
            primaryAction = { updateFechaAndRefresh(fecha) },
            secondaryActionDescription = "Cancelar",
            secondaryAction = { navigateBack() }
        ))
    }

    private fun navigateBack() {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
        navigationService.goBackState(logger)
    }

    companion object {
        /**
         * Volatile so that an instance written inside the synchronized block is visible to threads
         * that read INSTANCE without taking the lock.
         */
        @Volatile
        private var INSTANCE: AgendaViewModel? = null

        /**
         * Double-checked locking means only the first call builds the view model. Later calls
         * return that instance and ignore their arguments.
         */
        fun getInstance(
            agendaRepositorio: IAgendaRepositorio,
            navigationService: INavigationService,
            coroutineScope: CoroutineScope,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory
        ): AgendaViewModel =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AgendaViewModel(agendaRepositorio, coroutineScope, navigationService, measureExecutionService, logSourceFactory).also { INSTANCE = it }
            }
    }
}
