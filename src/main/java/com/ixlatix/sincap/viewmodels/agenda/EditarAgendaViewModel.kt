/*
 * Backs a screen that edits which delivery addresses are chosen for one date. loadFecha fetches
 * groups of addresses from the repository into _grupos. The user then toggles groups, single
 * addresses, collapse state and a search text, and guardarAgendaParaFecha sends every selected
 * address back to the repository and navigates back. filteredGrupos is derived from _grupos and
 * _searchQuery, so every edit writes a new list to _grupos and the view recomputes. Loading and
 * saving run in the injected scope, share _workingMutex through mutexSafeRun, and turn failures
 * into ErrorWrapper values offering retry or cancel.
 */
package com.ixlatix.sincap.viewmodels.agenda

import com.ixlatix.sincap.repositories.agenda.IAgendaRepositorio
import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.GrupoDireccionEntrega
import com.ixlatix.sincap.repositories.agenda.valueobjects.TipoSeleccion
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so instances come only from getInstance, which shares one, or
 * createInstance, which builds a new one on each call.
 */
class EditarAgendaViewModel private constructor(
    private val agendaRepositorio: IAgendaRepositorio,
    private val coroutineScope: CoroutineScope,
    private val navigationService: INavigationService,
    private val measureExecutionService: IMeasureExecutionService,
    private val logSourceFactory: ILogSourceFactory
) : BaseViewModel(), IEditarAgendaViewModel {

    private val logSourceName:String

    init {
        // This is the runtime class's simple name, used for the loggers of loadFecha and
        // filteredGrupos; the other methods compute the same name inline.
        logSourceName = this::class.java.simpleName
    }

    /**
     * This stays null until internalLoadFecha sets it, which happens before the mutex is taken, so
     * the date is set even when the load fails. Saving and navigateBack assert it is non-null, so
     * loadFecha has to run first.
     */
    private val _fechaSeleccionada = MutableStateFlow<LocalDate?>(null)
    override val fechaSeleccionada: StateFlow<LocalDate?> = _fechaSeleccionada

    private val _searchQuery = MutableStateFlow("")
    override val searchQuery: StateFlow<String> = _searchQuery

    /**
     * This holds the full, unfiltered groups and is the only place selection and collapse state
     * are kept. Each edit replaces the list so that the StateFlow emits.
     */
    private val _grupos = MutableStateFlow<List<GrupoDireccionEntrega>>(emptyList())

    /**
     * This is recomputed whenever _grupos or _searchQuery changes. Because it is Lazily shared, it
     * reads an empty list until its first subscriber arrives. Example: with query "nor", a group
     * described "Norte" keeps all its addresses, a group "Sur" holding "Norma" and "Pedro" keeps
     * only "Norma", and a group with no match is dropped.
     */
    override val filteredGrupos: StateFlow<List<GrupoDireccionEntrega>> = combine(_grupos, _searchQuery) { groups, query ->
        val logger =  logSourceFactory.createLogSource(logSourceName)
        logger.verbose("Calculando filteredGrupos")
        if (query.isBlank()) {
            logger.verbose("query empty no need to filter size ${groups.size}")
            groups
        }
        else { // si filtramos por cadena en grupo ignoramos la cadena en direcciones
            groups.mapNotNull { grupo ->
                val direcciones = if (grupo.descripcion.contains(query, ignoreCase = true)) {
                    grupo.direccionesEntrega
                } else {
                    grupo.direccionesEntrega.filter { direccion ->
                        direccion.nombre.contains(query, ignoreCase = true)
                    }
                }
                // tipoSeleccion is recomputed over the visible addresses only. If only the
                // selected addresses of a partly selected group match, that group shows as total.
                if (direcciones.isNotEmpty()) grupo.copy(direccionesEntrega = direcciones, tipoSeleccion = tipoSeleccionDe(direcciones))
                else null
            }
        }
    }.stateIn(coroutineScope, SharingStarted.Lazily, emptyList())

    /**
     * Each read returns a new flow holding true.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow<Boolean>(true)

    /**
     * This serialises loading and saving so they never run their bodies at the same time.
     */
    private val _workingMutex = Mutex()

    /**
     * The call returns at once; the load runs in coroutineScope.
     */
    override fun loadFecha(fecha: LocalDate) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        coroutineScope.launch { internalLoadFecha(fecha, logger) }
    }

    override fun guardarAgendaParaFecha() {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
        coroutineScope.launch{ internalGuardarAgenda(logger) }
    }

    /**
     * This navigates back right away without saving, and it requires fechaSeleccionada to be set.
     */
    override fun cancel() {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)
        navigateBack(logger)
    }

    override fun onGrupoSelectionChange(grupoDireccionEntrega: GrupoDireccionEntrega) {
        val logger = logSourceFactory.createLogSource(this::class.java.simpleName)

        logger.verbose("onGrupoSelectionChange current state ${grupoDireccionEntrega.tipoSeleccion}")

        // The group is looked up in the filtered view because only its visible addresses may
        // change. If it is not visible, idsFilteredRoda is empty and no address changes, but
        // tipoSeleccion is still recomputed.
        val originalGrupoFromFiltered = filteredGrupos.value.firstOrNull({it.id == grupoDireccionEntrega.id})

        // solo cambian las direcciones del grupo visibles con el filtro actual
        val idsFilteredRoda = originalGrupoFromFiltered?.direccionesEntrega?.map { it.id  }?: emptyList()

        _grupos.value = _grupos.value.map { grupo ->
            if (grupo.id == grupoDireccionEntrega.id) {
                // A group shown as total is cleared, and a group shown as parcial or ninguno gets
                // all its visible addresses selected. Example: three addresses, two visible, one
                // of those selected, so the view shows parcial. Both visible addresses become
                // selected, and the stored state stays parcial if the hidden one is unselected.
                val newSelection = grupoDireccionEntrega.tipoSeleccion != TipoSeleccion.total
                logger.verbose("Nuevo estado para el grupo seleccionar:  $ $newSelection")


                val newGrupoDirecciones = grupo.direccionesEntrega.map {
                    val newDir = if(idsFilteredRoda.any { s ->  s == it.id}) it.copy(seleccionado = newSelection) else it
                    newDir
                }
                grupo.copy(direccionesEntrega = newGrupoDirecciones, tipoSeleccion = tipoSeleccionDe(newGrupoDirecciones))
            } else
                grupo
        }
    }

    override fun onDireccionSelectionChange(grupoDireccionEntrega: GrupoDireccionEntrega, direccionEntrega: AgendaDireccionEntrega) {

        logSourceFactory.createLogSource(this::class.java.simpleName)
            .verbose("Cambiando seleccion para direccion entrega ${direccionEntrega.id}  actualmente seleccionado ${direccionEntrega.seleccionado}")

        val oldValue = _grupos.value
        // Only the address with the matching id in the matching group flips, regardless of the
        // filter. The state is then counted over all of that group's addresses.
        _grupos.value = oldValue.map { grupo ->
            if (grupo.id == grupoDireccionEntrega.id) {
                val direcciones = grupo.direccionesEntrega.map { direccion ->
                    if (direccion.id == direccionEntrega.id) {
                        direccion.copy(seleccionado = !direccion.seleccionado)
                    } else direccion
                }
                run {
                    val onTotal: Int = direcciones.map { it.seleccionado }.count { it == true }
                    grupo.copy(
                        direccionesEntrega = direcciones, tipoSeleccion = when {
                            // The zero check comes first, so an empty group is ninguno here,
                            // whereas tipoSeleccionDe returns total for an empty list.
                            onTotal == 0 -> TipoSeleccion.ninguno
                            onTotal == direcciones.size -> TipoSeleccion.total
                            else -> TipoSeleccion.parcial
                        }
                    )
                }
            } else grupo
        }
    }

    override fun updateSearchQuery(query: String) {
        // Only filteredGrupos reacts to this; the selections kept in _grupos are left untouched.
        _searchQuery.value = query
    }

    override fun toggleGrupoCollapse(grupoDireccionEntrega: GrupoDireccionEntrega) {
        _grupos.value = _grupos.value.map { grupo ->
            if (grupo.id == grupoDireccionEntrega.id) {
                // The flag lives in _grupos, so it survives changes to the filter; filtered copies
                // carry it along.
                grupo.copy(isCollapsed = !grupo.isCollapsed)
            } else grupo
        }
    }

    private suspend fun internalLoadFecha(fecha: LocalDate, logger: ILogSource){
        _fechaSeleccionada.value = fecha
        // Any earlier error is cleared before waiting on the mutex.
        clearErrorWrapperStateFlow()
        // On failure the progress text is cleared and an error with a retry for the same date is
        // shown.
        _workingMutex.mutexSafeRun(errorFunction = {throwable -> clearWorkingCurrentAction() ; setErrorWhileLoadFecha(fecha, throwable)}, logSource = logger) {
            measureExecutionService.measureExecution("Action.ObtenerAgendaParaEditar", logger) {
                logger.information("Cargando información para editar fecha ${LocalDateUtils.formatDate(fecha)}")
                setWorkingCurrentAction("Cargando información  ${LocalDateUtils.formatDate(fecha)}")
                // The callback forwards the repository's progress texts to the working-action
                // display.
                val grupos = agendaRepositorio.getGrupos(fecha, {current -> setWorkingCurrentAction(current)}, logger)
                logger.information("Total grupos recibidos ${grupos.size}")
                // The whole list is replaced, dropping earlier selections and collapse flags.
                _grupos.value = grupos
                clearWorkingCurrentAction()
            }
        }
    }

    private fun  setErrorWhileLoadFecha(fecha: LocalDate, throwable: Throwable){
        val message = "Error al tratar de cargar la ruta para la fecha ${LocalDateUtils.formatDate(fecha)}"
        // Reintentar launches loadFecha again for the same date; Cancelar clears the error and
        // leaves the screen through cancel.
        val errorWrapper = ErrorWrapper(exception = throwable, description = message, primaryAction = {loadFecha(fecha)}, primaryActionDescription = "Reintentar", secondaryActionDescription = "Cancelar", secondaryAction = {clearErrorWrapperStateFlow(); cancel()})
        onError(errorWrapper)
    }

    private suspend fun  internalGuardarAgenda(logSource: ILogSource){
        // The date is read before locking so the error message can name it; a null date is handled
        // by setErrorWhileGuardarAgenda.
        val current = fechaSeleccionada.value
        clearErrorWrapperStateFlow()
        _workingMutex.mutexSafeRun(errorFunction = {throwable -> clearWorkingCurrentAction() ;  setErrorWhileGuardarAgenda(current, throwable)}, logSource = logSource) {
            measureExecutionService.measureExecution("Action.ActualizarAgenda", logSource) {
                setWorkingCurrentAction("Guardando")
                // Selected addresses are taken from _grupos rather than the filtered view, so
                // selections hidden by the current search are saved too.
                val direcciones = _grupos.value.flatMap { it.direccionesEntrega.filter { it.seleccionado } }
                agendaRepositorio.guardarAgendaParaFecha(dia = fechaSeleccionada.value!!, direccionesSeleccionadas = direcciones, logSource = logSource)
                // Navigation happens only after the repository call returns. If that call throws,
                // the error path runs instead and the screen stays open.
                navigateBack(logger = logSource)
                clearWorkingCurrentAction()
            }
        }
    }

    private fun  setErrorWhileGuardarAgenda(fecha: LocalDate?, throwable: Throwable){
        val messageDate = if( null != fecha) LocalDateUtils.formatDate(fecha) else "Sin Fecha!!"
        val message = "Error al tratar de guardar la agenda para fecha $messageDate"
        // Cancelar only clears the error and keeps the screen open, unlike the load error, which
        // also goes back.
        val errorWrapper = ErrorWrapper(exception = throwable, description = message, primaryAction = {guardarAgendaParaFecha()}, primaryActionDescription = "Reintentar", secondaryActionDescription = "Cancelar", secondaryAction = {clearErrorWrapperStateFlow()})
        onError(errorWrapper)
    }

    internal fun navigateBack(logger: ILogSource){
        // allowBack receives the form state for the current date before goBackState is called.
        navigationService.allowBack(stateItem = GlobalStates.EditarAgenda.getFormState(fechaSeleccionada.value!!, logSource = logger), logger)
        navigationService.goBackState(logger)
    }

    private fun tipoSeleccionDe(direcciones: List<AgendaDireccionEntrega>): TipoSeleccion{
        return when {
            // all on an empty list is true, so a group with no addresses yields total.
            direcciones.all { it.seleccionado } -> TipoSeleccion.total
            direcciones.any { it.seleccionado } -> TipoSeleccion.parcial
            else -> TipoSeleccion.ninguno
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: EditarAgendaViewModel? = null

        fun getInstance(
            agendaRepositorio: IAgendaRepositorio,
            navigationService: INavigationService,
            coroutineScope: CoroutineScope,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory): EditarAgendaViewModel {
            // This is double-checked locking on the @Volatile field. Once an instance exists,
            // later calls ignore their arguments and return the first instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: EditarAgendaViewModel(
                    agendaRepositorio,
                    coroutineScope,
                    navigationService,
                    measureExecutionService,
                    logSourceFactory
                ).also { INSTANCE = it }
            }
        }

        fun createInstance(
            agendaRepositorio: IAgendaRepositorio,
            navigationService: INavigationService,
            coroutineScope: CoroutineScope,
            measureExecutionService: IMeasureExecutionService,
            logSourceFactory: ILogSourceFactory): EditarAgendaViewModel {

            // The result is not stored in INSTANCE, so getInstance will not return it.
            return EditarAgendaViewModel(agendaRepositorio, coroutineScope, navigationService, measureExecutionService, logSourceFactory)
        }
    }
}
