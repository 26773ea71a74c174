/*
 * Keeps the day's delivery addresses in sync with the route-of-day response and the visits
 * repository. getInstance creates one shared instance, and its init block launches two endless
 * collectors on the given scope. Route updates, and visit updates once a route has arrived, go
 * through updateIndex. updateIndex flags each address by whether it has visits, publishes the list
 * on a StateFlow and rebuilds the id map read by getDireccionEntregaById.
 */
package com.ixlatix.sincap.repositories.itinerario

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

public class ItinerarioRepository private constructor(
    private val rutaDiaRepository: IRutaDiaRepository,
    private val visitasRepository: IVisitasRepository,
    private val coroutineScope: CoroutineScope,
    private val logSourceFactory: ILogSourceFactory
) : IItinerarioRepository {

    // region - Singleton Pattern
    companion object {

        /**
         * Volatile makes a write from one thread visible to the unlocked first check in
         * getInstance on other threads.
         */
        @Volatile
        private var INSTANCE: ItinerarioRepository? = null

        public fun getInstance(
            rutaDiaRepository: IRutaDiaRepository,
            coroutineScope: CoroutineScope,
            logSourceFactory: ILogSourceFactory,
            visitasRepository: IVisitasRepository
        ): ItinerarioRepository {

            // The outer check skips the lock once an instance exists, and the inner one stops two
            // threads that both saw null from creating two instances. Arguments passed after the
            // first call are ignored.
            return INSTANCE ?: synchronized(lock = this) {

                INSTANCE ?: ItinerarioRepository(
                    rutaDiaRepository = rutaDiaRepository,
                    visitasRepository = visitasRepository,
                    coroutineScope = coroutineScope,
                    logSourceFactory = logSourceFactory,
                ).also {
                    INSTANCE = it
                }

            }

        }

    }

    // endregion

    private var lastRutaDiaRespuesta: RutaDiaResponse? = null

    /**
     * Set to true as soon as construction ends, before the launched collectors have necessarily
     * delivered anything, so the list may still be empty then.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = this._isStateLoaded

    override fun getDireccionesEntrega(): StateFlow<List<DireccionEntregaValueObject>> =
        this._direccionesEntrega

    // region - Internal State

    private val logSourceName: String = ItinerarioRepository::class.java.name

    /**
     * Maps address id to its value object; updateIndex only clears and refills it in place.
     */
    private var direccionesEntregaIndex: MutableMap<Int, DireccionEntregaValueObject> =
        mutableMapOf()

    /**
     * These initializers must stay above the init block, which Kotlin runs in declaration order
     * after them and which writes to these flows.
     */
    private val _isStateLoaded: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val _direccionesEntrega: MutableStateFlow<List<DireccionEntregaValueObject>> =
        MutableStateFlow(emptyList())

    // endregion

    // region - Init

    init {

        // Create log source
        val logSource = this.logSourceFactory.createLogSource(
            source = this.logSourceName
        )

        // create subscription to update state
        this.coroutineScope.launch {
            // Each collector gets its own coroutine because collect never returns; both in one
            // launch would never start the second.
            this@ItinerarioRepository.monitorRutaDiaRepository(
                logSource = logSource
            )
        }

        // create subscription for visitas
        this.coroutineScope.launch {
            this@ItinerarioRepository.monitorVisitas(
                logSource = logSource
            )
        }

        // set state to ready
        this._isStateLoaded.value = true

    }

    // endregion

    // region - Interface Implementation

    override fun getDireccionEntregaById(
        idDireccionEntrega: Int,
        logSource: ILogSource
    ): DireccionEntregaValueObject {
        // Reads the map rebuilt by updateIndex; an id missing from the current route, or any id
        // before the first route arrives, makes !! throw NullPointerException.
        return this.direccionesEntregaIndex[idDireccionEntrega]!!
    }

    // endregion

    // region - Private Methods

    private suspend fun monitorRutaDiaRepository(logSource: ILogSource): Nothing {

        // Llamada a logging
        logSource.debug(
            message = "Inicio de monitoreo de repositorio de ruta dia"
        )

        // Obtener flow de ruta dia
        val rutaDiaRespuesta = this.rutaDiaRepository.rutaDiaRespuesta

        // Recolectar actualizaciones
        rutaDiaRespuesta.collect {

            // Crear logSource para apertura de nueva llamada
            val logSourceForSubcall = this.logSourceFactory.createLogSource(
                source = this.logSourceName
            )

            // A null response only logs; the published list, the index and lastRutaDiaRespuesta
            // keep their previous values.
            if (it != null)
            {

                // Llamada a logging
                logSourceForSubcall.debug(
                    message = "Se recibió una actualización de rutaDiaRespuesta con idItinerario = ${it.idRutaDia}"
                )

                // Crear indice de direccionesEntrega
                updateIndex(
                    rutaDiaRespuesta = it,
                    logSourceForSubcall
                )

            } else {

                // Llamada a logging
                logSourceForSubcall.debug(
                    message = "Sin ruta disponible"
                )

            }

        }


    }

    /**
     * Declared to return Nothing, like the route monitor, so collect ends only through
     * cancellation or an exception.
     */
    private suspend fun monitorVisitas(logSource: ILogSource): Nothing {

        // Llamada a logging
        logSource.debug(
            message = "Inicio de monitoreo de repositorio de visitas"
        )

        // Obtener flow de visitas
        val visitas = this.visitasRepository.visitasStatesFlow

        // Recolectar actualizaciones
        visitas.collect {

            // Crear logSource para apertura de nueva llamada
            val logSourceForSubcall = this.logSourceFactory.createLogSource(
                source = this.logSourceName
            )

            // Llamada a logging
            logSourceForSubcall.debug(
                message = "Se recibió una actualización de repositorio de visitas"
            )

            // Obtener ultima respuesta de rutaDia
            var rutaDiaResponse = this.lastRutaDiaRespuesta

            // Actualizar índice
            if (rutaDiaResponse != null)
            {
                // Visit changes arriving before any route are dropped; the flags are computed when
                // the first route reaches updateIndex.
                updateIndex(
                    rutaDiaRespuesta = rutaDiaResponse,
                    logger = logSourceForSubcall
                )
            }

        }


    }

    /**
     * Stores the response as lastRutaDiaRespuesta so later visit updates can rebuild from it.
     * Example: addresses 5 and 7, where only 7 has visits, give value objects built with
     * tieneVisitas false and true.
     */
    private fun updateIndex(
        rutaDiaRespuesta: RutaDiaResponse,
        logger: ILogSource
    ) {

        // Llamada a logging
        logger.information(
            message = "Actualizando índice de direcciones de entrega (tiendas)"
        )

        // Asignar última respuesta de rutaDia obtenida
        this.lastRutaDiaRespuesta = rutaDiaRespuesta

        // Obtener direccionEntregasDto
        val direccionEntregasDto = rutaDiaRespuesta.direccionEntregas

        // Convertir direccionesEntregaDto a valueObject
        val direccionesEntregaVo: List<DireccionEntregaValueObject> =
            direccionEntregasDto.map { it ->
                val haySalida = this.visitasRepository.getVisitasByIdDireccionEntrega(
                    idDireccionEntrega = it.id
                ).any()
                // tieneVisitas is true when the visits repository returns at least one visit for this
                // address id.
                it.toValueObject(
                    tieneVisitas = haySalida
                )
            }

        // Actualizar StateFlow
        this._direccionesEntrega.value = direccionesEntregaVo

        // Limpia el índice
        this.direccionesEntregaIndex.clear()

        // Regenera el índice
        val indexWithByIdDireccionEntrega =
            direccionesEntregaVo.associateBy { it -> it.id }
        // The list is published before the index is cleared and refilled. associateBy keeps the
        // last element for a repeated id: ids [5, 7, 5] give a list of three, but an index of two
        // keys, with 5 mapped to the third element.
        this.direccionesEntregaIndex.putAll(indexWithByIdDireccionEntrega)

    }

    // endregion

}
