/*
 * Holds the detail state of one delivery address as StateFlows and turns user actions into
 * background work on the injected coroutine scope. loadDireccionEntrega fetches the address
 * through the itinerary repository and publishes it. startVisit later reads that published value,
 * creates a visit through the visits repository and navigates to it, so the load has to finish
 * first. A mutex keeps visit creation to one run at a time, and failures are logged and shown to
 * the user through an ErrorWrapper. The companion object hands out one shared instance.
 */
package com.ixlatix.sincap.viewmodels.itinerario

import com.ixlatix.sincap.repositories.itinerario.IItinerarioRepository
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.utils.mutex.withMutexAndMeasureExecution
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class DireccionEntregaDetailViewModel private constructor(
    private val itinerarioRepository: IItinerarioRepository,
    private val visitasRepository: IVisitasRepository,
    private val coroutineScope: CoroutineScope,
    private val navigationService: INavigationService,
    private val logSourceFactory: ILogSourceFactory,
    private val measureExecutionService: IMeasureExecutionService
) : BaseViewModel(), IDireccionEntregaDetailViewModel {
    /**
     * Class simple name, used as the source name for the log sources created in this class.
     */
    private val logSourceName: String = this.javaClass.simpleName

    /**
     * Null until a load completes; startVisit dereferences it with !!, so it must be set before a
     * visit is requested.
     */
    private val _direccionEntrega: MutableStateFlow<DireccionEntregaValueObject?> = MutableStateFlow(null)

    private val _currentLocation: MutableStateFlow<LocationItemValueObject?> = MutableStateFlow(null)
    private val _distancia: MutableStateFlow<Int?> = MutableStateFlow(null)

    /**
     * Held for the whole of a visit creation, so a second startVisit while one is running is
     * dropped by the isLocked check rather than queued.
     */
    private val mutex = Mutex()

    override val direccionEntrega: StateFlow<DireccionEntregaValueObject?>
        get() = _direccionEntrega

    override val currentLocation: StateFlow<LocationItemValueObject?>
        get() = _currentLocation

    override val distancia: StateFlow<Int?>
        get() = _distancia

    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    /**
     * Returns at once because the load runs in a coroutine on the injected scope. Callers see the
     * result through direccionEntrega, not from this call.
     */
    override fun loadDireccionEntrega(idDireccionEntrega: Int) {
        val logSource = logSourceFactory.createLogSource(logSourceName)

        coroutineScope.launch {
            internalLoadDireccionEntrega(idDireccionEntrega, logSource)
        }
    }

    /**
     * The busy label is set before launching so the UI shows it at once. The success path clears
     * it after navigation, and the error path clears it before reporting.
     */
    override fun startVisit() {
        val logSource = logSourceFactory.createLogSource(logSourceName)

        logSource.information("Creando una visita nueva para dirección entrega ${_direccionEntrega.value}")

        setWorkingCurrentAction("Creando nueva visita")
        coroutineScope.launch {
            // Si ya se está creando otra visita, descartamos
            // esta solicitud.
            if (mutex.isLocked) {
                logSource.warning("Ya se esta creando una visita nueva, descartando esta solicitud")
                return@launch
            }

            // Runs creation while holding the mutex and times it under the operation name
            // Action.CrearVisita. The callback clears the busy label only after internalStartVisit
            // returns, so the label stays up until navigation has been requested.
            mutex.withMutexAndMeasureExecution(
                operation = "Action.CrearVisita",
                logSource = logSource,
                measureExecutionService = measureExecutionService,
                callback = {
                    internalStartVisit(logSource)
                    clearWorkingCurrentAction() // Limpiamos estado anterior
                },
                errorFunction = {
                    clearWorkingCurrentAction() // Limpiamos estado anterior

                    onErrorWhileStartVisit(logSource, it)
                }
            )
        }
    }

    /**
     * Builds its log source from the class simple name, the same value held in logSourceName.
     */
    override fun goBackState() {
        val logSource = logSourceFactory.createLogSource(this.javaClass.simpleName)

        navigationService.goBackState(logSource)
    }

    /**
     * Times the fetch under Action.CargarDireccionEntrega and replaces the published address with
     * the repository result. Collectors of direccionEntrega are then notified through the
     * StateFlow.
     */
    private suspend fun internalLoadDireccionEntrega(
        idDireccionEntrega: Int,
        logSource: ILogSource
    ) {
        measureExecutionService.measureExecution(
            operation = "Action.CargarDireccionEntrega",
            logSource = logSource
        ) {
            logSource.information("Cargando dirección entrega ${idDireccionEntrega}")

            val direccionEntrega =
                itinerarioRepository.getDireccionEntregaById(idDireccionEntrega, logSource)

            _direccionEntrega.value = direccionEntrega
        }


    }

    /**
     * Throws NullPointerException when no address has been loaded yet. Navigation happens only
     * after the repository returns the new visit, and it uses that visit's id.
     */
    private suspend fun internalStartVisit(logSource: ILogSource) {
        val visita = visitasRepository.crearVisita(
            _direccionEntrega.value!!,
            logSource
        )

        navigationService.navigateToVisita(visita.id, logSource)
    }

    /**
     * Clears the busy label and logs the throwable. It then publishes an ErrorWrapper with a close
     * button, whose action clears the error state flow so the message goes away.
     */
    private fun onErrorWhileStartVisit(logSource: ILogSource, it: Throwable) {
        clearWorkingCurrentAction()

        logSource.error(
            "Error inesperado al crear visita",
            it
        )

        onError(
            ErrorWrapper(
                it,
                "Error al tratar de crear una visita nueva",
                "Cerrar",
                {
                    clearErrorWrapperStateFlow()
                }
            )
        )
    }


    /**
     * Uses double-checked locking. The volatile read skips the lock once an instance exists, and
     * the second check inside synchronized stops two threads from both constructing one. After the
     * first call, the arguments are ignored and the existing instance is returned.
     */
    companion object {
        //region Singleton
        @Volatile
        private var INSTANCE: DireccionEntregaDetailViewModel? = null

        /// <summary>
        ///     Constructor estático, donde se implementa el patrón Singleton.
        /// </summary>
        fun getInstance(
            itinerarioRepository: IItinerarioRepository,
            visitasRepository: IVisitasRepository,
            coroutineScope: CoroutineScope,
            navigationService: INavigationService,
            logSourceFactory: ILogSourceFactory,
            measureExecutionService: IMeasureExecutionService
        ): DireccionEntregaDetailViewModel =
            INSTANCE ?: synchronized(this) {
                // Si no tenemos una instancia previa de esta clase
                // entonces creamos en el momento en la instancia.
                INSTANCE ?: DireccionEntregaDetailViewModel(
                    itinerarioRepository,
                    visitasRepository,
                    coroutineScope,
                    navigationService,
                    logSourceFactory,
                    measureExecutionService
                ).also { INSTANCE = it }
            }
        //endregion
    }
}
