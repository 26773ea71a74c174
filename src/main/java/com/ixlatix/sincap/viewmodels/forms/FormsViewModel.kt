/*
 * Drives the capture of one form at a time and publishes its state to the UI through StateFlows.
 * Each public action sets a working-action message, launches a coroutine on the shared scope and
 * hands a callback and error handler to withMutexAndMeasureExecution on formOperationMutex, so
 * actions run one after another. The internal suspend methods work through an
 * IFormOperationsService looked up by currentFormId, then rebuild the current item container with
 * updateStateFlowWithCurrentFormItem. A form must be loaded first, because the service lookup
 * throws while currentFormId is null. Prev and next availability is worked out on a separate
 * background job guarded by its own mutex and a generation counter.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.common.exceptions.InvalidNavigationException
import com.ixlatix.sincap.common.exceptions.InvalidUserInputException
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.repositories.visitas.IVisitasRepository
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.formsutils.FormValueResponse
import com.ixlatix.sincap.services.formsutils.IFormOperationsService
import com.ixlatix.sincap.services.formsutils.IFormOperationsServiceFactory
import com.ixlatix.sincap.services.formsutils.PathUtils
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.services.state.GlobalStates
import com.ixlatix.sincap.utils.mutex.withMutexAndMeasureExecution
import com.ixlatix.sincap.viewmodels.common.BaseViewModel
import com.ixlatix.sincap.viewmodels.forms.valueobjects.FormItemContainerValueObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong

/**
 * Single shared instance built by getInstance. Loading is serialized on loadMutex and also holds
 * formOperationMutex, on which every other form action is serialized.
 */
class FormsViewModel private constructor(
    private val visitasRepository: IVisitasRepository,
    private val measureExecutionService: IMeasureExecutionService,
    private val coroutineScope: CoroutineScope,
    private val formOperationsServiceFactory: IFormOperationsServiceFactory,
    private val logSourceFactory: ILogSourceFactory,
    private val navigationService: INavigationService
) : BaseViewModel(), IFormsViewModel {

    /**
     * Gives each direction a Spanish label that the move actions put into their working-action
     * messages.
     */
    enum class Direction {
        Prev,
        Next;

        /**
         * Only Next maps to "Siguiente"; every other value, which here is just Prev, maps to
         * "Anterior".
         */
        val directionText: String get() {
            return if (Next == this) "Siguiente" else "Anterior"
        }
    }
    
    /**
     * Set by loadFormInternal before it looks up the service. It is null until the first load, and
     * getFormOperationService throws while it is null.
     */
    private var currentFormId: String? = null
    /**
     * Cache for getFormOperationService. It is replaced whenever its form model id no longer
     * matches currentFormId.
     */
    private var formOperationsService: IFormOperationsService? = null
    private val logSourceName = javaClass.simpleName

    /**
     * Created as true and exposed only as a read-only StateFlow. Nothing in this class assigns it,
     * so it always reads true here.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    /**
     * All three parts are null until the first updateStateFlowWithCurrentFormItem call publishes a
     * real item.
     */
    private val _currentFormItemContainer = MutableStateFlow(FormItemContainerValueObject(null, null, null))
    override val currentFormItemContainer: StateFlow<FormItemContainerValueObject> = _currentFormItemContainer

    /**
     * Both availability flags start false. They are written only by the background job in
     * calculateNextAndPrevFormItemState.
     */
    private val _isPrevAvailable = MutableStateFlow(false)
    override val isPrevAvailable: StateFlow<Boolean> = _isPrevAvailable

    private val _isNextAvailable = MutableStateFlow(false)
    override val isNextAvailable: StateFlow<Boolean> = _isNextAvailable
    
    private val _noMoreFormItemAvailable = MutableStateFlow(false)
    override val noMoreFormItemAvailable: StateFlow<Boolean> = _noMoreFormItemAvailable

    /**
     * Holds the last user-facing error. Several actions clear it before they run. It is set from
     * an InvalidUserInputException or from the cause of an InvalidNavigationException.
     */
    private val _currentFormItemError = MutableStateFlow<Throwable?>(null)
    override val currentFormItemError: StateFlow<Throwable?> = _currentFormItemError

    /**
     * Written only by refreshPendingItemsInternal, which keeps the list sorted by path.
     */
    private val _pendingItems = MutableStateFlow<List<IFormItem>>(listOf())
    override val pendingItems: StateFlow<List<IFormItem>> = _pendingItems

    /**
     * Taken inside formOperationMutex during loads. kotlinx Mutex is not reentrant, so code
     * already holding either lock must not lock the same mutex again, or it suspends forever.
     */
    private val loadMutex = Mutex()
    /**
     * Guards every action, loading included, so moves, value changes, cancel and terminate run
     * one at a time in launch order of acquisition.
     */
    private val formOperationMutex = Mutex()
    /**
     * Serializes the background availability jobs so that two of them never query the service at
     * once.
     */
    private val availabilityMutex = Mutex()
    /**
     * Incremented on each availability request. A job publishes only if its number is still the
     * latest, so stale results are dropped.
     */
    private val availabilityGeneration = AtomicLong(0)

    /**
     * This is the only action that locks formOperationMutex directly with withLock and then nests
     * the measured run on loadMutex. Any code that takes both locks must keep the same order,
     * formOperationMutex then loadMutex, so two coroutines never wait on each other.
     */
    override fun loadForm(idForm: String) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        this.setWorkingCurrentAction("Cargando formulario con id $idForm")
        coroutineScope.launch {
            formOperationMutex.withLock {
                // The callback and the error handler are both bound to this view model and the
                // requested id. The working message above is set before launching, so it is
                // already in place while the load waits for the mutex.
                loadMutex.withMutexAndMeasureExecution(
                    logSource = logger,
                    operation = "Action.CargarFormulario",
                    callback = LoadFormTraceAction(this@FormsViewModel, idForm, logger)::invoke,
                    errorFunction = LoadFormErrorHandler(this@FormsViewModel, logger, idForm)::invoke,
                    measureExecutionService = measureExecutionService
                )
            }
        }
    }

    override fun moveNextFormItem() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        this.setWorkingCurrentAction("Moviendo a pregunta ${Direction.Next.directionText}")
        // Cleared synchronously so the old error disappears at once. It is cleared again inside
        // the coroutine, before the action waits for the mutex.
        clearCurrentFormItemError()
        coroutineScope.launch {
            clearCurrentFormItemError()
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.MoverPreguntaSiguiente",
                callback = MoveNextFormItemTraceAction(this@FormsViewModel, logger)::invoke,
                errorFunction = MoveNextFormItemErrorHandler(this@FormsViewModel)::invoke,
                measureExecutionService = measureExecutionService
            )
        }
    }

    /**
     * Unlike moveNextFormItem, this clears the error only inside the coroutine, so the old error
     * stays in the flow until the launch runs.
     */
    override fun movePrevFormItem() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        this.setWorkingCurrentAction("Moviendo a pregunta ${Direction.Prev.directionText}")
        coroutineScope.launch {
            clearCurrentFormItemError()
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.MoverPreguntaAnterior",
                callback = MovePrevFormItemTraceAction(this@FormsViewModel, logger)::invoke,
                errorFunction = MovePrevFormItemErrorHandler(this@FormsViewModel)::invoke,
                measureExecutionService = measureExecutionService
            )
        }
    }

    /**
     * The form item is captured by the lambda and passed on unchanged. The working message uses
     * its scheme name.
     */
    override fun navigateToFormItem(formItem: IFormItem) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Navigating to form item ${formItem.debugId}")
        this.setWorkingCurrentAction("Moviendo a la pregunta  ${formItem.formScheme.name} ")
        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.AsignarFormItemAlFormulario",
                callback = { traceContext -> navigateToFormItemTrace(formItem, logger, traceContext) },
                errorFunction = { e -> navigateToFormItemError(e) },
                measureExecutionService = measureExecutionService
            )
        }
    }

    override fun cancelForm() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Canceling form")
        this.setWorkingCurrentAction("Cancelando formulario actual")
        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.CancelarFormulario",
                callback = CancelFormTraceAction(this@FormsViewModel, logger)::invoke,
                errorFunction = CancelFormErrorHandler(this@FormsViewModel)::invoke,
                measureExecutionService = measureExecutionService
            )
        }
    }

    override fun markCurrentFormItemAsPending() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Mark current form item as pending")
        this.setWorkingCurrentAction("Marcando pregunta como pendiente")
        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.MarcarPendiente",
                callback = MarkCurrentFormItemAsPendingTraceAction(this@FormsViewModel, logger)::invoke,
                errorFunction = MarkCurrentFormItemAsPendingErrorHandler(this@FormsViewModel)::invoke,
                measureExecutionService = measureExecutionService
            )
        }
    }

    override fun resolveCurrentFormItem() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Mark current form item as pending")
        this.setWorkingCurrentAction("Resolviendo pregunta")
        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.ResolverPendiente",
                callback = { traceContext -> resolveCurrentFormItemTrace(logger, traceContext) },
                errorFunction = { e -> resolveCurrentFormItemError(e) },
                measureExecutionService = measureExecutionService
            )
        }
    }

    override fun refreshPendingItems() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Refresh pending items")
        this.setWorkingCurrentAction("Obteniendo pregunta pendientes")
        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.RefrescarPendientes",
                callback = { traceContext -> refreshPendingItemsTrace(logger, traceContext) },
                errorFunction = { e -> refreshPendingItemsError(e) },
                measureExecutionService = measureExecutionService
            )
        }
    }

    /**
     * When isLiveControl is true, no working-action message is set and the current error stays in
     * place. The value change itself is still queued under formOperationMutex like any other
     * action.
     */
    override fun setNewValueToCurrentFormItem(newValue: IFormValue, saveState: Boolean, isLiveControl: Boolean) {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("Setting a new value to current form item")
        if (!isLiveControl) {
            this.setWorkingCurrentAction("Asignando nuevo valor")
            clearCurrentFormItemError()
        }

        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.ActualizarValorAFormItemActual",
                callback = { traceContext ->
                    setNewValueToCurrentFormItemTrace(newValue, saveState, isLiveControl, logger, traceContext)
                },
                errorFunction = { e -> setNewValueToCurrentFormItemError(e) },
                measureExecutionService = measureExecutionService
            )
        }
    }

    /**
     * Like the other actions, this only queues a coroutine and returns before termination runs.
     * Callers learn the outcome from the StateFlows and from navigation.
     */
    override fun terminateForm() {
        val logger = logSourceFactory.createLogSource(logSourceName)
        logger.debug("terminating form")
        this.setWorkingCurrentAction("Terminando formulario")
        coroutineScope.launch {
            formOperationMutex.withMutexAndMeasureExecution(
                logSource = logger,
                operation = "Action.TerminarFormulario",
                callback = { traceContext -> terminateFormTrace(logger, traceContext) },
                errorFunction = { e -> terminateFormError(e) },
                measureExecutionService = measureExecutionService
            )
        }
    }

    /**
     * Starts an availability check for the position before the move, then steps the service. Next
     * on the last item becomes a terminate, and Prev on the first item becomes a cancel; both
     * return without refreshing the container here. After a normal step the container is
     * refreshed, which starts a newer availability check whose generation supersedes the first. An
     * InvalidUserInputException from any step is published as the current error instead of
     * propagating. Other exceptions reach the caller.
     */
    internal suspend fun moveFormItemInternal(direction: Direction, logger: ILogSource, traceContext: ITraceContext) {
        try {
            val service = getFormOperationService(logger)
            calculateNextAndPrevFormItemState(service, logger, traceContext)
            if (direction == Direction.Next) {
                if (service.isLastFormItem(logger, traceContext)) {
                    logger.warning("Cannot move next current item is last one, triggering terminateForm")
                    terminateFormInternal(logger, traceContext)
                    return
                }
                logger.debug("Moving to next form item")
                service.moveNextFormItem(logger, traceContext)
            } else {
                if (service.isFirstFormItem(logger, traceContext)) {
                    logger.warning("Cannot move previous current item is first one, triggering cancelForm")
                    cancelFormInternal(logger, traceContext)
                    return
                }
                logger.debug("Moving to previous form item")
                service.movePrevFormItem(logger, traceContext)
            }

            updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
        } catch (invalidUserInputException: InvalidUserInputException) {
            setCurrentFormItemError(invalidUserInputException)
        }
    }

    private fun clearCurrentFormItemError() {
        _currentFormItemError.value = null
    }

    internal fun setCurrentFormItemError(error: Throwable?) {
        _currentFormItemError.value = error
    }

    /**
     * Order matters: currentFormId must be assigned before getFormOperationService, which throws
     * while the id is null and creates a fresh service when the id changed. The visita is fetched
     * using the idVisita of the service's internal form. The result of the first getCurrentItem
     * call is discarded. That call runs before startCapture, and the container is published last.
     */
    internal suspend fun loadFormInternal(idForm: String, logger: ILogSource, traceContext: ITraceContext) {
        logger.information("Loading form $idForm")
        // Calls the base class's clearErrorWrapperStateFlow and clears the item error, so no error
        // from a previous form carries over to the new one.
        clearState()
        currentFormId = idForm
        val service = getFormOperationService(logger)
        logger.information("Getting visita $idForm")
        currentVisita = visitasRepository.getVisita(service.getInternalForm(traceContext).idVisita, logger)
        service.getCurrentItem(logger, traceContext)
        service.startCapture(logger, traceContext)
        updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
    }

    private fun clearState() {
        clearErrorWrapperStateFlow()
        _currentFormItemError.value = null
    }

    /**
     * With isLiveControl true, the availability recalculation is skipped and only the container is
     * rebuilt. Item, internal form and pending flag are read one after another, then published
     * together as a single new value.
     */
    private suspend fun updateStateFlowWithCurrentFormItem(
        formOperationsService: IFormOperationsService,
        isLiveControl: Boolean = false,
        logger: ILogSource,
        traceContext: ITraceContext
    ) {
        if (!isLiveControl) {
            calculateNextAndPrevFormItemState(formOperationsService, logger, traceContext)
        }

        val item = formOperationsService.getCurrentItem(logger, traceContext)
        val internalForm = formOperationsService.getInternalForm(traceContext)
        val pending = formOperationsService.isCurrentFormItemPending(traceContext)

        _currentFormItemContainer.value = FormItemContainerValueObject(item, internalForm, pending)
    }

    // Updates prev/next availability in the background, without waiting for the result
    private fun calculateNextAndPrevFormItemState(formOperationsService: IFormOperationsService, logger: ILogSource, traceContext: ITraceContext) {
        logger.debug("Triggering prev and next availability calculation")
        // Example: two requests in a row get generations 1 and 2. If job 1 finishes after the
        // counter has reached 2, its results are discarded and only job 2 writes the flags.
        val generation = availabilityGeneration.incrementAndGet()
        coroutineScope.launch {
            availabilityMutex.withLock {
                // The job uses the captured service and trace context. It therefore reports the
                // service's position at the time it runs, which may be after the caller has
                // already moved on.
                val prevAvailable = !formOperationsService.isFirstFormItem(logger, traceContext)
                val nextAvailable = !formOperationsService.isLastFormItem(logger, traceContext)
                if (generation == availabilityGeneration.get()) {
                    _isPrevAvailable.value = prevAvailable
                    _isNextAvailable.value = nextAvailable
                }
            }
        }
    }

    /**
     * Assigned by loadFormInternal from the repository lookup of the loaded form's visita.
     */
    private var currentVisita : VisitaModel? = null
    /**
     * The service reports progress text through the trailing lambda, which is forwarded to the
     * working-action message only for non-live changes. A NavigateTo response jumps to the given
     * item through setFormItemInternal. That path always refreshes with isLiveControl false, so it
     * recalculates availability even for live changes. A None response refreshes in place and
     * passes isLiveControl on.
     */
    internal suspend fun setNewValueToCurrentFormItemInternal(
        newValue: IFormValue,
        saveState: Boolean,
        isLiveControl: Boolean,
        logger: ILogSource,
        traceContext: ITraceContext
    ) {
        val service = getFormOperationService(logger)
        val response = service.setNewValueToCurrentFormItem(newValue, saveState, logger, traceContext) {
            if (!isLiveControl) {
                setWorkingCurrentAction(it)
            }
        }
        when (response) {
            is FormValueResponse.NavigateTo -> setFormItemInternal(response.formItem, logger, traceContext)
            is FormValueResponse.None -> updateStateFlowWithCurrentFormItem(
                service,
                isLiveControl,
                logger,
                traceContext
            )
        }
    }

    /**
     * If the current item is already the last one, terminateForm runs at once and the screen
     * navigates back. An InvalidUserInputException from terminateForm becomes the current error
     * and skips navigation. Like moveFormItemInternal, it starts an availability check first.
     */
    internal suspend fun terminateFormInternal(logger: ILogSource, traceContext: ITraceContext) {
        try {
            logger.information("Terminating current form model ${currentFormId}")
            val service = getFormOperationService(logger)
            calculateNextAndPrevFormItemState(service, logger, traceContext)
            // When not on the last item, one step forward is taken first. terminateForm on the
            // service then runs unless that step left an input error.
            if (!service.isLastFormItem(logger, traceContext)) {
                logger.warning("Cannot terminate form if the current item is not the last one, moving to next")
                // Cleared so that the check below sees only an error produced by this move, not an
                // older one.
                clearCurrentFormItemError()
                moveFormItemInternal(Direction.Next, logger, traceContext)
                // The move ended with an input error, so the form stays open and terminateForm is
                // not called.
                if (_currentFormItemError.value != null) {
                    return
                }
            }
            service.terminateForm(logger, traceContext)
            navigateBack(logger)
        } catch (ex: InvalidUserInputException) {
            setCurrentFormItemError(ex)
        }
    }

    /**
     * Saves the form model before stopping capture and navigating back. No exceptions are caught
     * here, so a failure in saving or stopping skips navigation and reaches the caller.
     */
    internal suspend fun cancelFormInternal(logger: ILogSource, traceContext: ITraceContext) {
        logger.information("Canceling current form ${currentFormId}")
        val service = getFormOperationService(logger)
        service.saveFormModel(logger, traceContext)
        service.stopCapture(logger, traceContext)
        navigateBack(logger)
    }

    /**
     * On InvalidNavigationException, the cause, if any, becomes the current error; with a null
     * cause the error flow is left as it was. Either way the container is refreshed, so it shows
     * whatever item the service holds after the failed attempt. Other exceptions propagate.
     */
    internal suspend fun navigateToFormItemInternal(formItem: IFormItem, logger: ILogSource, traceContext: ITraceContext) {
        val service = getFormOperationService(logger)
        try {
            service.navigateToFormItem(formItem, logger, traceContext)
            updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
        } catch (ex: InvalidNavigationException) {
            ex.cause?.let {
                setCurrentFormItemError(it)
            }
            updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
        }
    }

    /**
     * Makes the given item current in the service and republishes the container. A value change
     * that answers NavigateTo reaches this method.
     */
    private suspend fun setFormItemInternal(formItem: IFormItem, logger: ILogSource, traceContext: ITraceContext) {
        logger.debug("Setting current form item to ${formItem.debugId}")
        val service = getFormOperationService(logger)
        service.setCurrentFormItem(formItem, logger, traceContext)
        updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
    }

    // Reuses the cached service while it belongs to the current form, otherwise creates a new one
    private suspend fun getFormOperationService(logger: ILogSource) : IFormOperationsService {
        val formId = currentFormId ?: throw Exceptions.cannotCreateFormOperationServiceBeforeSettingFormId()
        formOperationsService?.let {  formOperationService ->
            if (formOperationService.getFormModelId() == formId) {
                return formOperationService
            }
        }
        return formOperationsServiceFactory.createInstance(formId, logger).also {
            formOperationsService = it
        }
    }

    /**
     * allowBack is called before goBackState and receives the forms state for the current id. A
     * null id falls back to an empty string.
     */
    private fun navigateBack(logger: ILogSource) {
        navigationService.allowBack(
            GlobalStates.FormsState.getFormState(this.currentFormId?:"", logger),
            logger
        )
        navigationService.goBackState(logger)
    }

    internal suspend fun markCurrentAsPendingInternal(logger: ILogSource, traceContext: ITraceContext) {
        val service = getFormOperationService(logger)
        service.markCurrentItemAsPending(logger, traceContext)
        updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
    }

    internal suspend fun resolveCurrentFormItemInternal(logger: ILogSource, traceContext: ITraceContext) {
        val service = getFormOperationService(logger)
        service.removeCurrentItemFromPending(logger, traceContext)
        updateStateFlowWithCurrentFormItem(service, logger = logger, traceContext = traceContext)
    }

    internal suspend fun refreshPendingItemsInternal(logger: ILogSource, traceContext: ITraceContext) {
        val service = getFormOperationService(logger)
        val pendingItemsResponse = service.getVisiblePendingItems(logger, traceContext)

        // sortedWith is stable, so items whose paths compare equal keep the order the service
        // returned. An empty response publishes an empty list.
        _pendingItems.value = pendingItemsResponse.sortedWith { formItemA, formItemB ->
            PathUtils.comparePaths(formItemA.path, formItemB.path)
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: FormsViewModel? = null

        /**
         * Uses double-checked locking. The first read skips the lock once an instance exists, and
         * the second read inside synchronized stops two threads from both constructing one. The
         * arguments are used only on the first call; later calls return the existing instance and
         * ignore them. They are passed in the constructor's order, in which logSourceFactory comes
         * before navigationService.
         */
        fun getInstance(
            visitasRepository: IVisitasRepository,
            measureExecutionService: IMeasureExecutionService,
            coroutineScope: CoroutineScope,
            formOperationsServiceFactory: IFormOperationsServiceFactory,
            navigationService: INavigationService,
            logSourceFactory: ILogSourceFactory) : FormsViewModel {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FormsViewModel(
                    visitasRepository,
                    measureExecutionService,
                    coroutineScope,
                    formOperationsServiceFactory,
                    logSourceFactory,
                    navigationService
                ).also {
                    INSTANCE = it
                }
            }
        }
    }
}
