/*
 * Fetches the delivery addresses already scheduled for a date, fetches the delivery address groups
 * and marks which of their addresses are scheduled, and sends a new schedule for a day to the
 * service client. Each public call creates a child log source and runs its remote work through the
 * mutexSafeRun helpers on one Mutex per instance. getGrupos calls getDireccionEntregaParaFecha
 * before it enters its own guarded block, not inside it, because a kotlinx Mutex is not reentrant.
 * Instances come either from a lazily created shared singleton or from createInstance.
 */
package com.ixlatix.sincap.repositories.agenda

import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.TipoSeleccion
import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarRequest
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.utils.mutex.mutexSafeRunWithReturn
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class AgendaRepositorio private constructor(
    private val sincapServiceClient: ISincapServiceClient
) : IAgendaRepositorio {
    private val logSourceName = this::class.java.simpleName
    private val mutex = Mutex()
    /**
     * The getter builds a new MutableStateFlow(true) on every read, so it always reports loaded
     * and never emits a change.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    override suspend fun getDireccionEntregaParaFecha(
        fecha: LocalDate,
        progressCallback: (String) -> Unit,
        logSource: ILogSource
    ): List<AgendaDireccionEntrega> {
        // Shadows the parameter with a child log source named after this class, and all later
        // calls in this method receive the child.
        val logSource = logSource.createLogSource(logSourceName)
        logSource.debug("Running getDireccionEntregaParaFecha")
        return mutex.mutexSafeRunWithReturn(logSource = logSource) {
            progressCallback("Obteniendo direcciones de entrega agendas para el dia ${LocalDateUtils.formatDate(fecha)} ")
            val response = sincapServiceClient.getDireccionesEntregaAgendadas(
                fecha = fecha,
                logSource = logSource
            )
            // Maps each response address to its value object, keeping the order of the response.
            return@mutexSafeRunWithReturn response.direccionesEntrega.map { it.toValueObject() }
        }
    }

    override suspend fun getGrupos(
        fecha: LocalDate,
        progressCallback: (String) -> Unit,
        logSource: ILogSource
    ): List<GrupoDireccionEntrega> {
        val logSource = logSource.createLogSource(logSourceName)
        // The scheduled addresses are keyed by id so each group address can be looked up directly;
        // if an id repeats, associateBy keeps the last entry.
        val direccionesAgendadas = getDireccionEntregaParaFecha(
            fecha = fecha,
            progressCallback = { progressCallback(it) },
            logSource = logSource
        ).associateBy { it.id }
        logSource.debug("Running getGrupos")
        return mutex.mutexSafeRunWithReturn(logSource = logSource) {
            progressCallback("Obteniendo grupos de entrega agendas para el dia ${LocalDateUtils.formatDate(fecha)}")
            val response = sincapServiceClient.getGruposDireccionesEntrega(logSource = logSource)
            progressCallback("Calculando cuales ya estan agendados")
            return@mutexSafeRunWithReturn response.grupos.map {
                val grupo = it.toValueObject()
                // Example: a group of 3 addresses with 2 of them scheduled ends with seleccionados
                // 2 of 3 and becomes parcial; 3 of 3 gives total, and 0 gives ninguno. An empty
                // group has 0 equal to 0 and counts as total.
                var seleccionados = 0
                val aSeleccionarTotal = grupo.direccionesEntrega.size
                grupo.direccionesEntrega.forEach { direccion ->
                    if (direccionesAgendadas.containsKey(direccion.id)) {
                        // Changes the group's value object in place, so the returned group carries
                        // the marks.
                        direccion.seleccionado = true
                        seleccionados++
                    }
                }
                grupo.tipoSeleccion = when {
                    seleccionados == aSeleccionarTotal -> TipoSeleccion.total
                    seleccionados > 0 -> TipoSeleccion.parcial
                    else -> TipoSeleccion.ninguno
                }
                return@map grupo
            }
        }
    }

    override suspend fun guardarAgendaParaFecha(
        dia: LocalDate,
        direccionesSeleccionadas: List<AgendaDireccionEntrega>,
        logSource: ILogSource
    ) {
        val logSource = logSource.createLogSource(logSourceName)
        mutex.mutexSafeRun(logSource = logSource) {
            val idsRepetidos = HashSet<Int>()
            // HashSet.add returns false for an id already seen, so repeats are dropped while the
            // first occurrence and the input order are kept; ids [4, 7, 4] become [4, 7].
            val idsSeleccionados = direccionesSeleccionadas.filter { idsRepetidos.add(it.id) }.map { it.id }
            val body = AgendarRequest(
                dia = dia, idDireccionesEntrega = idsSeleccionados
            )
            logSource.information("Guardando agenda $body")
            sincapServiceClient.agendarDireccionesEntrega(
                agendarRequest = body, logSource = logSource
            )
        }
    }
    companion object {
        /**
         * Volatile together with the second null check inside synchronized yields one shared
         * instance; once it exists, the client passed in later calls is ignored.
         */
        @Volatile
        private var instance: AgendaRepositorio? = null
        fun getInstance(sincapServiceClient: ISincapServiceClient) =
            instance ?: synchronized(this) {
                instance ?: AgendaRepositorio(sincapServiceClient).also { instance = it }
            }

        /**
         * Skips the singleton and returns a new repository with its own mutex, so its calls are
         * not serialized with the shared instance.
         */
        fun createInstance(sincapServiceClient: ISincapServiceClient) =
            AgendaRepositorio(sincapServiceClient)
    }
}
