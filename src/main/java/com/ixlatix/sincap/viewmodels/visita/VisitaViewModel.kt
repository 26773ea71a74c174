/*
 * Holds the state and actions of one visit screen: it loads a visit by id, publishes its form
 * schemes with pending and validity flags through a StateFlow, and runs cancel, terminate,
 * select-form and delete-form actions on that visit. Each public action launches on the injected
 * coroutine scope and runs inside withMutexAndMeasureExecution, which receives the logger, the
 * measuring service, an operation name, a callback and an error function. Loading uses
 * mutexForLoading and every other action uses mutexProcess. The loaded visit is kept in
 * visitaActual, and failures become ErrorWrapper values passed to onError. Instances come only
 * from getInstance.
 */
package com.ixlatix.sincap.viewmodels.visita

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.formsutils.IFormOperationsServiceFactory
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.utils.mutex.withMutexAndMeasureExecution
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.visita.valueobjects.RequestDeleteForm
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaContainerValueObject
import com.ixlatix.sincap.viewmodels.visita.valueobjects.VisitaSchemes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class VisitaViewModel private constructor(
    private val visitasRepository: IVisitasRepository,
    private val formsRepository: IFormsRepository,
    private val logSourceFactory: ILogSourceFactory,
    private val measureExecutionService: IMeasureExecutionService,
    private val coroutineScope: CoroutineScope,
    private val navigationService: INavigationService,
    private val locationRepository: ILocationRepository,
    private val formOperationServiceFactory: IFormOperationsServiceFactory,
) : BaseViewModel(), IVisitaViewModel {
    /**
     * Null until internalLoadVisita succeeds; read by coroutines launched on the injected scope,
     * so writes must be visible across threads.
     */
    @Volatile
    private var visitaActual: VisitaModel? = null
    private val logSourceName = this::class.java.simpleName
    /**
     * Serializes loads and state-flow refreshes; deleteFormSchemeInternal also takes it so its
     * refresh cannot interleave with a load.
     */
    private val mutexForLoading = Mutex()
    /**
     * Serializes cancel, terminate, select and delete, independently of loading.
     */
    private val mutexProcess = Mutex()
    private val _visitaContainerValueObject = MutableStateFlow<VisitaContainerValueObject?>(null)
    override val visitaContainerValueObject: StateFlow<VisitaContainerValueObject?> = _visitaContainerValueObject
    /**
     * Constant flow; nothing in this class changes it from true.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * The working message is set before launching so it shows at once; on failure the error's
     * primary action clears it and navigates back out of the visit.
     */
    override fun loadVisita(idVisita: String) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        setWorkingCurrentAction("Cargando visita $idVisita")
        coroutineScope.launch {
            mutexForLoading.withMutexAndMeasureExecution(
                logSource = logger,
                measureExecutionService = measureExecutionService,
                operation = "Action.CargarVisita",
                callback = { traceContext ->
                    internalLoadVisita(idVisita, logger, traceContext)
                },
                errorFunction = { exception ->
                    onError(ErrorWrapper(
                        exception = exception,
                        description = "Error al tratar de cargar visita $idVisita",
                        primaryActionDescription = "Cerrar y regresar",
                        primaryAction = { clearWorkingCurrentAction(); internalGoBack(idVisita, logger) },
                    ))
                    clearWorkingCurrentAction()
                }
            )
        }
    }

    private fun onErrorCancelVisita(idVisita: String, error: Throwable) {
        onError(ErrorWrapper(
            exception = error,
            description = "Error al tratar de cancelar la visita $idVisita",
            primaryActionDescription = "Cerrar",
            primaryAction = { clearErrorWrapperStateFlow() },
        ))
        clearWorkingCurrentAction()
    }

    private fun onErrorTerminarVisita(idVisita: String, error: Throwable) {
        onError(ErrorWrapper(
            exception = error,
            description = "Error al tratar de terminar la visita $idVisita",
            primaryActionDescription = "Cerrar",
            primaryAction = { clearErrorWrapperStateFlow() },
        ))
        clearWorkingCurrentAction()
    }

    /**
     * Sets visitaActual before publishing, so actions triggered from the new state act on the same
     * model that was shown.
     */
    private fun internalLoadVisita(idVisita: String, logger: ILogSource, traceContext: ITraceContext) {
        val visita = visitasRepository.getVisita(idVisita, logger)
        visitaActual = visita
        updateVisitaStateFlow(visita, logger, traceContext)
        clearWorkingCurrentAction()
    }

    /**
     * Builds one VisitaSchemes per form scheme of the visit and replaces the published container;
     * this blocks the calling thread while forms load and iterate.
     */
    private fun updateVisitaStateFlow(visita: VisitaModel, logger: ILogSource, traceContext: ITraceContext) {
        val schemes = visita.formSchemes.map {
            val formItem = loadFormItem(it.formId, logger)
            // A loaded form is valid only while every item reached by forward iteration is valid
            val formValid: Boolean = formItem?.let {
                var formValid = true
                // The return@runBlocking below leaves at the first invalid item, so formValid
                // stays false without visiting the rest.
                runBlocking {
                    with (formOperationServiceFactory.createInstance(it.id, logger)) {
                        // Requires every loaded form to have a first child; a null here throws and
                        // aborts the whole refresh into the caller's error handling.
                        forwardIteration(formItem.firstChild!!, true, true, true, logger, traceContext).forEach {
                            if(!it.isValid(logger)) {
                                formValid = false
                                return@runBlocking
                            }
                        }
                    }

                }
                formValid
            } ?: true
            // Example: a scheme with formId null gives formItem null, so formHasPending is false
            // and formIsValid is true.
            VisitaSchemes(
                formScheme = it.formScheme,
                formId = it.formId,
                formHasPending = formItem?.getVisiblePendingFormItem()?.isNotEmpty() ?: false,
                formIsValid = formValid,
            )
        }
        _visitaContainerValueObject.value = VisitaContainerValueObject(
            visita = visita,
            schemes = schemes
        )
    }

    /**
     * A null formId means no form has been created for the scheme yet, so nothing is loaded.
     */
    private fun loadFormItem(formId: String?, logger: ILogSource): FormModel? {
        if (formId == null) {
            return null
        }
        return runBlocking { formsRepository.loadForm(formId, logger) }
    }

    /**
     * getVisitaActual runs inside the callback, so calling this before a load sends the not-loaded
     * exception to the error handler; the error text then uses "Sin visita" when no container has
     * been published.
     */
    override fun cancelarVisita() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        coroutineScope.launch {
            mutexProcess.withMutexAndMeasureExecution(
                logSource = logger,
                measureExecutionService = measureExecutionService,
                operation = "Action.CancelarVisita",
                callback = { internalCancelVisit(getVisitaActual().id, logger) },
                errorFunction = { error -> onErrorCancelVisita(visitaContainerValueObject.value?.visita?.id ?: "Sin visita", error) },
            )
        }
    }

    /**
     * The repository cancel happens before navigating back; if it throws, navigation is skipped
     * and the error handler clears the working message.
     */
    suspend fun internalCancelVisit(idVisita: String, logger: ILogSource) {
        setWorkingCurrentAction("Cancelando visita $idVisita")
        logger.information("Cancelando visita $idVisita")
        visitasRepository.cancelarVisita(idVisita, logger)
        internalGoBack(idVisita, logger)
        clearWorkingCurrentAction()
    }

    /**
     * Validation, completion, saving and navigation all happen in terminateVisitaInternal; any
     * exception there, including validation failures, reaches onErrorTerminarVisita.
     */
    override fun terminateVisita() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        coroutineScope.launch {
            mutexProcess.withMutexAndMeasureExecution(
                logSource = logger,
                measureExecutionService = measureExecutionService,
                operation = "Action.TerminarVisita",
                callback = { terminateVisitaInternal(logger) },
                errorFunction = { error -> onErrorTerminarVisita(visitaContainerValueObject.value?.visita?.id ?: "Sin visita", error) },
            )
        }
    }

    /**
     * The working message is cleared inside the callback only after navigation succeeds; on
     * failure onErrorSelectFormScheme clears it.
     */
    override fun selectFormScheme(formScheme: FormScheme) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Cargando formulario para esquema ${formScheme.id}")
        setWorkingCurrentAction("Cargando formulario para esquema ${formScheme.id}")
        coroutineScope.launch {
            mutexProcess.withMutexAndMeasureExecution(
                logSource = logger,
                measureExecutionService = measureExecutionService,
                operation = "Action.SeleccionarFormScheme",
                callback = {
                    internalSelectFormScheme(formScheme, logger)
                    clearWorkingCurrentAction()
                },
                errorFunction = { error -> onErrorSelectFormScheme(error, formScheme) },
            )
        }
    }

    /**
     * first throws when the visit has no scheme with this id, and visitaActual must be loaded.
     * When no form exists yet, the second read of item.formId expects
     * createModelFromSchemeForVisit to have filled it on this same item.
     */
    suspend fun internalSelectFormScheme(formScheme: FormScheme, logger: ILogSource) {
        val item = visitaActual!!.formSchemes.first { it.formScheme.id == formScheme.id }
        if (item.formId == null) {
            logger.information("Creando nuevo modelo para esquema ${item.formScheme.id}")
            visitasRepository.createModelFromSchemeForVisit(visitaActual!!.id, item.formScheme, logger)
        }
        logger.debug("Navegando al formulario ${item.formId!!} de la visita ${item.formScheme.id}")
        navigationService.navigateToForm(item.formId!!, logger)
    }

    private fun onErrorSelectFormScheme(error: Throwable, formScheme: FormScheme) {
        onError(ErrorWrapper(
            exception = error,
            description = "Error al tratar de seleccionar form esquema ${formScheme.id}",
            primaryActionDescription = "Cerrar",
            primaryAction = { clearErrorWrapperStateFlow() }
        ))
        clearWorkingCurrentAction()
    }

    /**
     * Unlike the other actions, failures go to onUnexpectedError rather than a specific
     * ErrorWrapper.
     */
    override fun deleteFormScheme(requestDeleteForm: RequestDeleteForm) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.information("Borrando formulario ${requestDeleteForm.idForm} en la visita ${visitaActual?.id}")
        setWorkingCurrentAction("Borrando formulario ${requestDeleteForm.idForm}")
        coroutineScope.launch {
            mutexProcess.withMutexAndMeasureExecution(
                logSource = logger,
                measureExecutionService = measureExecutionService,
                operation = "Action.BorrarFormulario",
                callback = { traceContext -> deleteFormSchemeInternal(requestDeleteForm, logger, traceContext); clearWorkingCurrentAction() },
                errorFunction = { error -> clearWorkingCurrentAction(); onUnexpectedError("Error al tratar de borrar el formulario ${requestDeleteForm.idForm} ", error) }
            )
        }
    }

    /**
     * Order: unassign the form in the model, delete it, persist, then refresh. The refresh runs
     * under mutexForLoading and only if visitaActual is still the same object, so a visit reloaded
     * meanwhile is not overwritten with the older model.
     */
    private suspend fun deleteFormSchemeInternal(
        requestDeleteForm: RequestDeleteForm,
        logger: ILogSource,
        traceContext: ITraceContext,
    ) {
        val model = getVisitaActual()
        model.removeFormAssignedToFormScheme(requestDeleteForm.formScheme)
        // setWorkingCurrentAction is passed as a callback so the repository can update the
        // progress message while deleting.
        formsRepository.deleteForm(requestDeleteForm.idForm, ::setWorkingCurrentAction, logger)
        visitasRepository.saveCurrentState(logger)
        mutexForLoading.withLock {
            if (visitaActual === model) {
                updateVisitaStateFlow(model, logger, traceContext)
            }
        }
    }

    /**
     * Back navigation is first allowed for this visit's state and only then performed; reversing
     * the two calls would attempt going back before it is permitted.
     */
    private fun internalGoBack(
        idVisita: String,
        logSource: ILogSource,
    ) {
        navigationService.allowBack(
            GlobalStates.VisitaState.getVisitaState(
                idVisita,
                logSource
            ), logSource
        )
        navigationService.goBackState(logSource)
    }

    /**
     * Throws the not-loaded exception instead of returning null, so callers fail into their
     * action's error handler.
     */
    private fun getVisitaActual(): VisitaModel {
        return visitaActual ?: throw Exceptions.visitNotLoaded()
    }

    /**
     * Validation runs before any change, so a visit with pending or invalid forms is neither
     * marked finished nor saved.
     */
    private suspend fun terminateVisitaInternal(logger: ILogSource) {
        val visita = getVisitaActual()

        validateCurrentVisit(visita, logger)

        // The current location is read from the location repository at the moment of finishing and
        // passed to the model.
        visita.terminarVisita(locationRepository.getCurrentLocation(logger))

        visitasRepository.saveCurrentState(logger)

        internalGoBack(visita.id, logger)
    }

    /**
     * Forms are checked in scheme order and the first problem throws; schemes without a form are
     * skipped. For each form the pending check comes first, so a form that is both pending and
     * invalid reports the pending message.
     */
    private fun validateCurrentVisit(
        visitaActual: VisitaModel,
        logger: ILogSource
    ) {
        visitaActual.formSchemes.forEach {
            val formItem = loadFormItem(it.formId, logger)
            if (formItem != null) {
                if (!formItem.getVisiblePendingFormItem().isNullOrEmpty()) {
                    throw Exceptions.visitValidationException("La visita tiene formularios con preguntas pendientes")
                }
            }
            if (formItem != null) {
                if (!formItem.isValid(logger)) {
                    throw Exceptions.visitValidationException("La visita tiene formularios con errores")
                }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: VisitaViewModel? = null

        /**
         * Arguments are used only on the first call; later calls return the existing instance and
         * ignore them.
         */
        fun getInstance(
            visitasRepository: IVisitasRepository,
            logSourceFactory: ILogSourceFactory,
            measureExecutionService: IMeasureExecutionService,
            coroutineScope: CoroutineScope,
            navigationService: INavigationService,
            formsRepository: IFormsRepository,
            locationRepository: ILocationRepository,
            formOperationServiceFactory: IFormOperationsServiceFactory,
        ): VisitaViewModel {
            // Double-checked locking: the unsynchronized read handles the common case, and the
            // second read inside synchronized stops two threads from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: VisitaViewModel(
                    visitasRepository = visitasRepository,
                    formsRepository = formsRepository,
                    logSourceFactory = logSourceFactory,
                    measureExecutionService = measureExecutionService,
                    coroutineScope = coroutineScope,
                    navigationService = navigationService,
                    locationRepository = locationRepository,
                    formOperationServiceFactory = formOperationServiceFactory,
                ).also { instance = it }
            }
        }
    }
}
