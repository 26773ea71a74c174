/*
 * Drives navigation, answer entry and expression evaluation over one visit's form, whose items
 * form a tree: siblings are chained through prev and next, groups expose a first child, and
 * repeats expose one chain head per repetition through getItems. Most cursor-moving calls take a
 * single coroutine Mutex, locate items through the private forward and backward searches, persist
 * the model through the forms repository, and return items through the adapter factory. Forward
 * searches and walks call evaluateAndSetExpressions on each item before reading its visibility.
 * That call builds a context map from earlier answers, runs the JavaScript evaluator and attaches
 * any data source the item type needs. The cursor lives in formModel.currentFormItem, and methods
 * that read it through getCurrentFormItemInForm throw until it is set, which getCurrentItem does
 * on first use.
 */
package com.ixlatix.sincap.services.formsutils

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.models.FormModel
import com.ixlatix.sincap.forms.models.GpsFormItem
import com.ixlatix.sincap.forms.models.GroupFormItem
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.forms.models.InventariosFormItem
import com.ixlatix.sincap.forms.models.PreciosEspaciosFormItem
import com.ixlatix.sincap.forms.models.RepeatFormItem
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.models.evaluator.IFormEvaluatorContainer
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.forms.models.values.IFormValue
import com.ixlatix.sincap.forms.models.values.RepeatFormAction
import com.ixlatix.sincap.forms.models.values.RepeatFormValue
import com.ixlatix.sincap.repositories.datasources.IDataSourcesRepository
import com.ixlatix.sincap.repositories.forms.IFormsRepository
import com.ixlatix.sincap.repositories.location.ILocationRepository
import com.ixlatix.sincap.repositories.location.valueobjects.LocationItemValueObject
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.utils.mutex.mutexSafeRun
import com.ixlatix.sincap.utils.mutex.withMutexWithReturnAndMeasureExecution
import com.ixlatix.sincap.viewmodels.forms.adapters.IFormItemAdapterFactory
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlin.sequences.sequence

/**
 * Built only through createInstance; it holds the FormModel and VisitaModel and changes them in
 * place, so every caller sharing this instance sees the same cursor and answers.
 */
class FormOperationsService private constructor (
    internal val formModel: FormModel,
    internal val visitaModel: VisitaModel,
    private val formEvaluatorContainer: IFormEvaluatorContainer,
    private val formsRepository: IFormsRepository,
    private val formItemAdapterFactory: IFormItemAdapterFactory,
    private val measureExecutionService: IMeasureExecutionService,
    private val dataSourcesRepository: IDataSourcesRepository,
    private val locationRepository: ILocationRepository
): IFormOperationsService {
    companion object {

        /**
         * Forwards each dependency unchanged to the private constructor; the visit-id check in
         * init still runs, so a mismatched model and visit throw here.
         */
        fun createInstance(
            formModel: FormModel,
            visitaModel: VisitaModel,
            formEvaluatorContainer: IFormEvaluatorContainer,
            formsRepository: IFormsRepository,
            formItemAdapterFactory: IFormItemAdapterFactory,
            measureExecutionService: IMeasureExecutionService,
            dataSourcesRepository: IDataSourcesRepository,
            locationRepository: ILocationRepository
        ) : FormOperationsService {
            return FormOperationsService(
                formModel,
                visitaModel,
                formEvaluatorContainer,
                formsRepository,
                formItemAdapterFactory,
                measureExecutionService,
                dataSourcesRepository,
                locationRepository
            )
        }
    }

    internal val logSourceName = "FormsProcessingService"
    /**
     * Guards cursor moves and reads. The kotlinx Mutex is not reentrant, so code inside a locked
     * block must use the unlocked helpers (getCurrentFormItemInForm, saveFormModel, the find
     * functions) and never a public method that locks again, or it suspends forever.
     */
    private val navigationMutex = Mutex()
    /**
     * Copied from formModel.id once at construction and served by getFormModelId without touching
     * the model again.
     */
    private val formModelId: String

    override fun getFormModelId(): String = formModelId

    init {
        formModelId = formModel.id
        // Rejects a form that belongs to a different visit, since evaluation and the data source
        // lookups below read fields of visitaModel such as the delivery address.
        if (formModel.idVisita != visitaModel.id)
            throw Exceptions.formModelVisitIdDoesNotMatchVisitModelId(formModel, visitaModel)
    }

    /**
     * Returns the cursor item, first choosing and saving the first visible item when the model has
     * no cursor yet; see getCurrentItemInternal.
     */
    override suspend fun getCurrentItem(logSource: ILogSource, traceContext: ITraceContext) : IFormItem {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.GET_CURRENT_ITEM")

        return navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.ObtenerFormItemActual",
            {
                getCurrentItemInternal(logger, traceContext)
            },
            measureExecutionService
        )
    }

    /**
     * True when findPrevVisibleItem finds nothing before the cursor; that search only reads
     * isVisible, so the answer relies on visibility set by earlier evaluations.
     */
    override suspend fun isFirstFormItem(logSource: ILogSource, traceContext: ITraceContext): Boolean {
        traceContext.incrementMetric("FOS.counter.IS_FIRST_FORM_ITEM")
        val logger = logSource.createLogSource(logSourceName)
        // The cursor is read before the lock is acquired; only the backward search runs under the
        // lock.
        val currentItem = getCurrentFormItemInForm(traceContext)

        return navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.EsPrimeraPregunta",
            {
                isFirstFormItemInternal(currentItem, logger, traceContext)
            },
            measureExecutionService
        )
    }

    /**
     * True when findNextItem, evaluating each item it passes, finds no visible successor; those
     * evaluations update item state as a side effect.
     */
    override suspend fun isLastFormItem(logSource: ILogSource, traceContext: ITraceContext): Boolean {
        val logger = logSource.createLogSource(logSourceName)

        traceContext.incrementMetric("FOS.counter.IS_LAST_FORM_ITEM")
        val currentItem = getCurrentFormItemInForm(traceContext)

        return navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.EsUltimaPregunta",
            {
                isLastFormItemInternal(currentItem, logger, traceContext)
            },
            measureExecutionService
        )
    }

    override suspend fun moveNextFormItem(logSource: ILogSource, traceContext: ITraceContext): IFormItem {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.MOVE_NEXT_FORM_ITEM")

        return navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.MoverPreguntaSiguiente",
            {
                val currentFormItem = getCurrentFormItemInForm(traceContext)
                // Validation comes first: an invalid answer throws from validate and the cursor
                // stays where it is.
                currentFormItem.validate(logger);
                // Searches after the current item (the first false skips it) for the next visible
                // one; a visible group is entered, while a repeat is returned as a single item
                // rather than entered.
                val nextItem = findNextItem(
                    formModel,
                    currentFormItem,
                    visitaModel,
                    false,
                    true,
                    logger,
                    traceContext
                )
                // Null means nothing visible remains after the cursor.
                if (nextItem == null)
                    throw Exceptions.formModelAlreadyOnLast(formModel)
                // The cursor is set before saving so the stored state holds the new position; the
                // returned value may be an adapter from the factory rather than the model node
                // itself.
                formModel.currentFormItem = nextItem
                saveFormModel(logSource, traceContext)
                getFormFinalFormItem(nextItem, traceContext, logSource)
            },
            measureExecutionService
        )
    }

    /**
     * Moves the cursor to the previous visible item without validating the current answer, unlike
     * moveNextFormItem.
     */
    override suspend fun movePrevFormItem(logSource: ILogSource, traceContext: ITraceContext): IFormItem {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.MOVE_PREV_FORM_ITEM")

        return navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.MoverPreguntaAnterior",
            {
                // Null from the backward search means the cursor is already on the first visible
                // item.
                val prevItem = findPrevVisibleItem(
                    formModel,
                    getCurrentFormItemInForm(traceContext),
                    false,
                    logger,
                    traceContext
                ) ?: throw Exceptions.formModelAlreadyOnFirst(formModel)

                // When landing on a repeat, each repetition is walked forward, entering
                // repetitions, until the walk reaches the repeat again. The match is discarded;
                // the lasting effect is that every visited item has evaluateAndSetExpressions run
                // on it. Starting from repetition k, the walk also passes through repetitions k+1
                // onward before climbing back to the repeat.
                if (prevItem is RepeatFormItem ) {
                    prevItem.getItems().forEach { firstRepeatChild ->
                        forwardIteration(
                            firstRepeatChild,
                            true,
                            true,
                            false,
                            logger,
                            traceContext
                        ).firstOrNull { it == prevItem }
                    }
                }

                formModel.currentFormItem = prevItem
                saveFormModel(logSource, traceContext)
                getFormFinalFormItem(prevItem, traceContext, logSource)
            },
            measureExecutionService
        )
    }

    /**
     * Returns an empty map when the item needs no JavaScript evaluation; otherwise it returns the
     * measured result of calculateContextForItemInternal, whose keys carry prefix only at the top
     * level.
     */
    override suspend fun calculateContextForItem(
        formItem: IFormItem,
        prefix: String,
        includeCurrentFormItem: Boolean,
        includeParent: Boolean,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): Map<String, Any?> {
        val logger = logSource.createLogSource(logSourceName)
        logger.debug("Calculando contexto para pregunta ${formItem.debugId}")

        if (!formItem.requireJavascriptExpressionEvaluation()) {
            logger.debug("No es necesario calcular el contexto para la pregunta ${formItem.debugId}")
            return emptyMap()
        }
        traceContext.incrementMetric("FOS.counter.CALCULATE_CONTEXT_FOR_ITEM")
        return measureExecutionService.measureExecution(
            "FOS.CalcularParserContext", logger, {
                calculateContextForItemInternal(
                    includeCurrentFormItem,
                    formItem,
                    traceContext,
                    prefix,
                    logSource = logger,
                    includeParent = includeParent
                )
            }
        )
    }

    /**
     * Builds the name-to-value map an expression sees by walking backward through prev from the
     * item (included only when includeCurrentFormItem) to the head of its chain. Later writes
     * overwrite earlier ones, so when two siblings share a scheme name the one further back in the
     * chain wins.
     */
    private fun calculateContextForItemInternal(
        includeCurrentFormItem: Boolean,
        formItem: IFormItem,
        traceContext: ITraceContext,
        markerPrefix: String = "",
        logSource: ILogSource,
        includeParent: Boolean
    ): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        var item: IFormItem? = if (includeCurrentFormItem) formItem else formItem.prev
        while (item != null) {
            // A group contributes a nested map of all its children, built from its last child
            // backward with includeParent false so the nested map has no parent key; the !!
            // assumes every group met here has a first child.
            if (item is GroupFormItem) {
                val parentItemContext: Map<String, Any?> = calculateContextForItemInternal(
                    includeCurrentFormItem = true,
                    formItem = findLastChild(item.firstChild!!, traceContext),
                    traceContext = traceContext,
                    markerPrefix = "",
                    logSource = logSource,
                    includeParent = false
                )
                // Example: group G whose children a and b have valueForParser 1 and 2 gives
                // result[markerPrefix + "G"] = {b: 2, a: 1}.
                result[markerPrefix + item.formScheme.name] = parentItemContext
            } else if (item is RepeatFormItem) {
                val itemsDelRepeat: MutableList<Map<String, Any?>> = mutableListOf()
                // A visible repeat becomes a list with one map per repetition, in getItems order;
                // an invisible repeat maps to null, while a visible one with no repetitions maps
                // to an empty list.
                if (item.isVisible) {
                    item.getItems().forEach { childRepeatItem: IFormItem ->
                        itemsDelRepeat += calculateContextForItemInternal(
                            includeCurrentFormItem = true,
                            formItem = findLastChild(childRepeatItem, traceContext),
                            traceContext = traceContext,
                            markerPrefix = "",
                            logSource = logSource,
                            includeParent = false
                        )
                    }
                }
                result[markerPrefix + item.formScheme.name] =
                    if (item.isVisible) itemsDelRepeat else null
            } else result[markerPrefix + item.formScheme.name] = item.valueForParser
            // The loop stops at the head of the chain; items in enclosing chains are reached only
            // through includeParent.
            item = item.prev
        }

        // Climbs one level: the parent's earlier siblings, without the parent itself, go under
        // "parent", and since the recursive call passes includeParent true the nesting continues
        // upward until a parent is neither group nor repeat. Example: c after b inside group G,
        // which follows a inside group H, which follows z, gives {c, b, parent: {a, parent: {z}}}.
        if (includeParent) {
            when (val parent = formItem.parent) {
                is GroupFormItem -> {
                    val restOfPreviousGroup =
                        calculateContextForItemInternal(
                            includeCurrentFormItem = false,
                            formItem = parent,
                            traceContext = traceContext,
                            markerPrefix = "",
                            logSource = logSource,
                            includeParent = true

                        )

                    result[markerPrefix + "parent"] = restOfPreviousGroup
                }
                is RepeatFormItem -> {
                    val restOfPreviousRepeat =
                        calculateContextForItemInternal(
                            includeCurrentFormItem = false,
                            formItem = parent,
                            traceContext = traceContext,
                            markerPrefix = "",
                            logSource = logSource,
                            includeParent = true

                        )
                    // For a child of a repeat, other repetitions are not included, only earlier
                    // items of its own repetition (through prev above) and the repeat's earlier
                    // siblings.
                    result[markerPrefix + "parent"] = restOfPreviousRepeat
                }
            }
        }
        return result
    }

    /**
     * Moves the cursor to target: directly when PathUtils reports it is behind the cursor,
     * otherwise only if every item walked from the cursor up to the target passes isValid.
     */
    override suspend fun navigateToFormItem(
        target: IFormItem,
        logSource: ILogSource,
        traceContext: ITraceContext
    ) {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.NAVIGATE_TO_FORM_ITEM")

        navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.NAVIGATE_TO_FORM_ITEM",
            {
                val currentFormItem = getCurrentFormItemInForm(traceContext)

                logger.debug("Navegando de ${currentFormItem.formScheme.code}::${currentFormItem.path} al ${target.formScheme.code}::${target.path} ")

                // Rejects items that are not part of this form model, matched by uniqueId.
                if (!formModel.containsFormItemWithId(target.uniqueId)) {
                    throw Exceptions.formItemTargetDoesNotExist(formModel, target)
                }

                val current = getCurrentFormItemInForm(traceContext)
                val currentPath = current.path
                val targetPath = target.path
                // Equal paths mean the cursor is already on the target; nothing is saved.
                if (current.path == target.path)//Ya estamos en el target !!!
                    return@withMutexWithReturnAndMeasureExecution
                else if (PathUtils.isBackward(currentPath, targetPath)) {
                    formModel.currentFormItem = target
                    saveFormModel(logSource, traceContext)
                    return@withMutexWithReturnAndMeasureExecution
                } else {
                    //seguir buscando target desde current
                    val current = getCurrentFormItemInForm(traceContext)
                    // Walks forward from the cursor itself, entering repetitions and not filtering
                    // by visibility, so hidden items are also checked with isValid; each item is
                    // evaluated before it is yielded.
                    forwardIteration(
                        current,
                        true,
                        true,
                        false,
                        logger,
                        traceContext
                    ).forEach { formItem ->
                        if (!formItem.isValid(logger)) {
                            // The first invalid item becomes the cursor and is saved before
                            // throwing, so the form stops on the item that blocks the jump.
                            // validate runs only to capture its exception for the thrown error;
                            // null there means validate did not throw although isValid was false.
                            formModel.currentFormItem = formItem
                            saveFormModel(logSource, traceContext)
                            val errorFormItem = try {
                                formItem.validate(logger)
                                null
                            } catch (e: Throwable) {
                                e
                            }
                            throw Exceptions.invalidNavigationException(
                                formItem,
                                target,
                                errorFormItem
                            )
                        }
                        // Matched by uniqueId after the validity check, so the target itself must
                        // also be valid for the jump to succeed.
                        if (formItem.uniqueId == target.uniqueId) {
                            formModel.currentFormItem = target
                            saveFormModel(logSource, traceContext)
                            return@withMutexWithReturnAndMeasureExecution
                        }
                    }
                    // Reached when the walk runs off the end of the form without meeting the
                    // target.
                    val error = Exceptions.formItemTargetNotFound(formModel, target)
                    logger.error("No se encontro el target $target", Exceptions.formItemTargetNotFound(formModel, target))
                    throw error
                }
            },
            measureExecutionService
        )
    }

    /**
     * Enters one repetition of the repeat under the cursor, landing on the first visible item of
     * that repetition's chain.
     */
    override suspend fun navigateToFirstVisibleItemFromRepeat(
        firstFormItem: IFormItem,
        logSource: ILogSource,
        traceContext: ITraceContext
    ) {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.NAVIGATE_TO_FIRST_VISIBLE_ITEM_FROM_REPEATER")

        navigationMutex.withMutexWithReturnAndMeasureExecution(
            logger,
            "FOS.MoverRepeticionDentroRepeater",
            {
                val repeatItem = getCurrentFormItemInForm(traceContext)

                // Three preconditions: the cursor is a repeat, firstFormItem belongs directly to
                // it, and firstFormItem heads its chain with no prev.
                if (repeatItem !is RepeatFormItem)
                    throw Exceptions.currentFormItemIsNotARepeat(repeatItem)
                if (firstFormItem.parent != repeatItem)
                    throw Exceptions.targetFormItemIsNotOfRepeater(
                        repeatItem,
                        firstFormItem
                    )
                if (firstFormItem.prev != null)
                    throw Exceptions.formItemIsNotFirstOnChain(firstFormItem);
                // includeRepeatItems false keeps the walk out of the following repetitions, so
                // once this chain runs out the next yield is the repeat itself when visible; the
                // first yield may be a group, since forwardIteration yields groups before their
                // children.
                forwardIteration(
                    firstFormItem,
                    true,
                    false,
                    true,
                    logger,
                    traceContext
                )
                    .firstOrNull()?.let { target ->
                        if (target == repeatItem) throw Exceptions.repeatWithNoVisibleItems()
                        // If the sequence is empty the cursor is unchanged, yet the model is still
                        // saved below.
                        formModel.currentFormItem = target
                    }
                // Saves through the repository directly, so SAVE_FORM_MODEL is not counted for
                // this call.
                formsRepository.saveForm(formModel, logger)
            },
            measureExecutionService
        )
    }

    /**
     * Counts the call and delegates; see forwardIterationInternal for the walk.
     */
    override fun forwardIteration(
        startFormItemEvaluation: IFormItem,
        includeCurrentFormItemEvaluation: Boolean,
        includeRepeatItems: Boolean,
        onlyVisibleItems: Boolean,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): Sequence<IFormItem> {
        traceContext.incrementMetric("FOS.counter.FORWARD_ITERATION_COUNT")
        return forwardIterationInternal(
            startFormItemEvaluation,
            includeCurrentFormItemEvaluation,
            includeRepeatItems,
            onlyVisibleItems,
            logSource,
            traceContext
        )
    }

    /**
     * Lazily yields items in document order: each item before its children, and a repeat again
     * after its last repetition, while a group is not yielded again. Example with A, repeat R
     * holding repetitions [x1, y1] and [x2, y2], then B, all visible: includeRepeatItems true
     * gives A, R, x1, y1, x2, y2, R, B; false gives A, R, B. Nothing is evaluated until the
     * consumer pulls, so firstOrNull stops the evaluations early.
     */
    internal fun forwardIterationInternal(
        startFormItemEvaluation: IFormItem,
        includeCurrentFormItemEvaluation: Boolean,
        includeRepeatItems: Boolean,
        onlyVisibleItems: Boolean,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): Sequence<IFormItem> {
        traceContext.incrementMetric("FOS.counter.FORWARD_ITERATION_INTERNAL")
        return sequence {
            if (includeCurrentFormItemEvaluation) {
                // The sequence builder allows no suspend calls other than yield, hence
                // runBlocking; each pulled item blocks the consuming thread while it is evaluated,
                // before its visibility is read.
                runBlocking {
                    evaluateAndSetExpressions(
                        formItem = startFormItemEvaluation,
                        visitaModel = visitaModel,
                        logger = logSource,
                        traceContext = traceContext
                    )
                }
                // Under onlyVisibleItems a hidden item is neither yielded nor entered, so its
                // whole subtree is skipped and the walk resumes at its next sibling.
                if (!onlyVisibleItems || startFormItemEvaluation.isVisible) {
                    yield(startFormItemEvaluation)
                    // A repeat's repetitions are entered only when includeRepeatItems is set and
                    // the repeat is visible, even when onlyVisibleItems is false.
                    val child: IFormItem? = when (startFormItemEvaluation) {
                        is GroupFormItem -> startFormItemEvaluation.firstChild
                        is RepeatFormItem ->
                            if (includeRepeatItems && startFormItemEvaluation.isVisible)
                                startFormItemEvaluation.getItems().firstOrNull()
                            else null
                        else -> null
                    }
                    // The child chain climbs back to its parent once it is exhausted
                    if (child != null) {
                        yieldAll(
                            forwardIterationInternal(
                                child,
                                true,
                                includeRepeatItems,
                                onlyVisibleItems,
                                logSource,
                                traceContext
                            )
                        )
                        return@sequence
                    }
                }
            }
            // Reached when the start item was excluded, hidden, or had no children to enter.
            val next = startFormItemEvaluation.next
            val parent = startFormItemEvaluation.parent
            if (next != null) {
                yieldAll(
                    forwardIterationInternal(
                        next,
                        true,
                        includeRepeatItems,
                        onlyVisibleItems,
                        logSource,
                        traceContext
                    )
                )
            } else if (parent is RepeatFormItem) {
                // Walks back to the head of this repetition's chain, because getItems holds one
                // head per repetition. Example: items [h0, h1] and head h0 give index 0 + 1 = 1,
                // so h1 is walked next; from h1 the index 2 is out of range and getOrNull returns
                // null.
                var first = startFormItemEvaluation
                while (first.prev != null) first = first.prev!!
                val siblings = parent.getItems()
                val nextRepetition = siblings.getOrNull(siblings.indexOf(first) + 1)
                if (includeRepeatItems && nextRepetition != null) {
                    yieldAll(
                        forwardIterationInternal(
                            nextRepetition,
                            true,
                            includeRepeatItems,
                            onlyVisibleItems,
                            logSource,
                            traceContext
                        )
                    )
                } else {
                    // End of the repetition chain returns to the repeat itself, then continues after it
                    if (!onlyVisibleItems || parent.isVisible) yield(parent)
                    // false excludes the repeat itself, so the walk continues with its next
                    // sibling or climbs further.
                    yieldAll(
                        forwardIterationInternal(
                            parent,
                            false,
                            includeRepeatItems,
                            onlyVisibleItems,
                            logSource,
                            traceContext
                        )
                    )
                }
            } else if (parent is GroupFormItem) {
                // A group was already yielded before its children, so the walk only continues
                // after it; a parent that is neither group nor repeat ends the sequence.
                yieldAll(
                    forwardIterationInternal(
                        parent,
                        false,
                        includeRepeatItems,
                        onlyVisibleItems,
                        logSource,
                        traceContext
                    )
                )
            }
        }
    }

    /**
     * Allowed only from the last visible item with a valid answer; the cursor is reset to the
     * form's first child before terminateCapture and the save.
     */
    override suspend fun terminateForm(logSource: ILogSource, traceContext: ITraceContext)  {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.TERMINATE_FORM")

        navigationMutex.mutexSafeRun(logSource = logger) {
            val currentItem = getCurrentFormItemInForm(traceContext)
            currentItem.validate(logger)
            // The last-item check runs findNextItem, which evaluates any items after the cursor
            // before deciding.
            if (!isLastFormItemInternal(currentItem, logSource, traceContext))
                throw Exceptions.formModelNotOnLastCannotTerminate(formModel, currentItem)
            // firstChild is stored as is, without checking its visibility.
            formModel.currentFormItem = formModel.firstChild
            formModel.terminateCapture(logger)
            saveFormModel(logger, traceContext)
        }
    }

    /**
     * Pending bookkeeping lives in FormModel; this method and removeCurrentItemFromPending only
     * serialize the change under the lock and persist it.
     */
    override suspend fun markCurrentItemAsPending(logSource: ILogSource, traceContext: ITraceContext) {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.MARK_CURRENT_ITEM_AS_PENDING")

        navigationMutex.mutexSafeRun(logSource = logger) {
            formModel.markCurrentItemAsPending(logger)
            saveFormModel(logger, traceContext)
        }
    }

    /**
     * Same pattern as markCurrentItemAsPending, reversing the mark for the cursor item.
     */
    override suspend fun removeCurrentItemFromPending(logSource: ILogSource, traceContext: ITraceContext) {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.REMOVE_CURRENT_ITEM_FROM_PENDING")

        navigationMutex.mutexSafeRun(logSource = logger) {
            formModel.removeCurrentItemFromPending(logger)
            saveFormModel(logger, traceContext)
        }
    }

    /**
     * Walks forward from the cursor through all items, repetitions included, so the items ahead
     * are evaluated before FormModel filters its pending items by visibility. The walk stops once
     * every pending id has been met; with no pending ids it runs to the end of the form, since the
     * empty check only follows a removal.
     */
    override suspend fun getVisiblePendingItems(logSource: ILogSource, traceContext: ITraceContext): List<IFormItem> {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.GET_VISIBLE_PENDING_ITEMS")

        val pendingItems = formModel.getAllPendingItems().toMutableSet()
        // getCurrentItem takes and releases the lock; the walk below runs without it and starts
        // from whatever item getCurrentItem returns.
        val current = getCurrentItem(logger, traceContext)
        for (formItem in forwardIteration(current, true, true, false, logger, traceContext)) {
            if (pendingItems.contains(formItem.uniqueId)) {
                pendingItems.remove(formItem.uniqueId)
                if (pendingItems.isEmpty()) break
            }
        }
        return formModel.getVisiblePendingFormItem()
    }

    /**
     * Sets the cursor with no membership or validity check, unlike navigateToFormItem, and saves.
     */
    override suspend fun setCurrentFormItem(
        formItem: IFormItem,
        logSource: ILogSource,
        traceContext: ITraceContext
    ) {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.SET_CURRENT_FORM_ITEM")
        navigationMutex.mutexSafeRun(logSource = logger) {
            formModel.currentFormItem = formItem
            saveFormModel(logger, traceContext)
        }
    }

    /**
     * Applies newValue to the cursor item and reports where the UI goes next: NavigateTo for
     * repeat Create or Navigate actions that reach a visible item inside a repetition, None
     * otherwise. Apart from the getCurrentItem call it runs outside the lock, and it saves only
     * when saveState is true.
     */
    override suspend fun setNewValueToCurrentFormItem(
        newValue: IFormValue,
        saveState: Boolean,
        logSource: ILogSource,
        traceContext: ITraceContext,
        progressCallback: (progress: String) -> Unit,
    ) : FormValueResponse {
        val logger = logSource.createLogSource(logSourceName)
        traceContext.incrementMetric("FOS.counter.SET_NEW_VALUE_TO_CURRENT_FORM_ITEM")

        var response: FormValueResponse = FormValueResponse.None
        val currentItem = getCurrentItem(logger, traceContext)

        if (newValue is RepeatFormValue) {
            when(val action = newValue.action) {

                is RepeatFormAction.Create -> {
                    currentItem.setValue(newValue, logger, progressCallback)
                    // The cursor must be a repeat here; otherwise the cast throws after setValue
                    // has already changed the item.
                    val children = (currentItem as RepeatFormItem).getItems()
                    if (children.isNotEmpty()) {
                        // Walks from the last entry of getItems after setValue, staying inside
                        // that repetition; if nothing in it is visible the first yield is the
                        // repeat itself, which leaves the response None.
                        forwardIteration(
                            children.last(),
                            true,
                            includeRepeatItems = false,
                            onlyVisibleItems = true,
                            logger,
                            traceContext
                        ).firstOrNull()?.let { firstItemAvailableForNavigation ->

                            if (firstItemAvailableForNavigation != currentItem) {
                                logger.debug("Repeater create a form item successfully and found the first form item visible in the chain ${firstItemAvailableForNavigation.debugId}")
                                response = FormValueResponse.NavigateTo(firstItemAvailableForNavigation)
                            }
                        }
                    }
                }
                is RepeatFormAction.Delete -> {
                    currentItem.setValue(newValue, logger, progressCallback)
                }
                is RepeatFormAction.Navigate -> {
                    (currentItem as RepeatFormItem).getItems().let { children ->
                        if (action.itemIndex >= 0 && action.itemIndex < children.size) {

                            // Same search from a repetition chosen by index; an index outside 0
                            // until size leaves the response None. Example: with 3 repetitions,
                            // itemIndex 3 is ignored and itemIndex 2 starts at the third chain
                            // head.
                            forwardIteration(
                                startFormItemEvaluation = children[action.itemIndex],
                                includeCurrentFormItemEvaluation = true,
                                includeRepeatItems = false,
                                onlyVisibleItems = true,
                                logSource = logger,
                                traceContext = traceContext
                            ).firstOrNull()?.let { firstItemAvailableForNavigation ->
                                if (firstItemAvailableForNavigation != currentItem) {
                                    response =
                                        FormValueResponse.NavigateTo(firstItemAvailableForNavigation)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            currentItem.setValue(newValue, logger, progressCallback)
        }
        // With saveState false the change stays in memory until a later save.
        if (saveState)
            saveFormModel(logger, traceContext)
        return response
    }

    /**
     * Persists the whole model; the locked methods call it from inside their blocks, so it must
     * not take navigationMutex.
     */
    override suspend fun saveFormModel(logSource: ILogSource, traceContext: ITraceContext) {
        val logger = logSource.createLogSource(logSourceName)
        logger.debug("Saving form model state")
        traceContext.incrementMetric("FOS.counter.SAVE_FORM_MODEL")
        formsRepository.saveForm(formModel, logger)
    }

    /**
     * Returns the same FormModel instance this service changes, so edits made through it affect
     * navigation here.
     */
    override fun getInternalForm(traceContext: ITraceContext) : FormModel {
        traceContext.incrementMetric("FOS.counter.GET_INTERNAL_FORM")
        return formModel
    }

    override fun isCurrentFormItemPending(traceContext: ITraceContext) : Boolean {
        traceContext.incrementMetric("FOS.counter.IS_CURRENT_FORM_ITEM_PENDING")
        return formModel.isCurrentFormItemPending()
    }

    /**
     * Neither capture call takes navigationMutex; both delegate the state change to FormModel and
     * save right after.
     */
    override suspend fun startCapture(logSource: ILogSource, traceContext: ITraceContext) {
        traceContext.incrementMetric("FOS.counter.START_CAPTURE")
        formModel.startCapture(logSource)
        formsRepository.saveForm(formModel, logSource)
    }

    override suspend fun stopCapture(logSource: ILogSource, traceContext: ITraceContext) {
        traceContext.incrementMetric("FOS.counter.STOP_CAPTURE")
        formModel.terminateCapture(logSource)
        formsRepository.saveForm(formModel, logSource)
    }

    /**
     * With a cursor set, returns it through the adapter factory without evaluating anything.
     * Otherwise searches from the form's first child, itself included, for the first visible item,
     * evaluating on the way, stores it as the cursor and saves; it throws when the form has no
     * items or none is visible.
     */
    private suspend fun getCurrentItemInternal(logger: ILogSource, traceContext: ITraceContext) : IFormItem {
        formModel.currentFormItem?.let { formItem ->
            logger.debug("Form item assigned for model ${formModel.id}, returning current item without evaluations")
            return getFormFinalFormItem(
                formItem = formItem,
                traceContext = traceContext,
                logSource = logger
            )
        } ?: run {
            logger.debug("No form item assigned for model ${formModel.id}, start looking for first one visible")
            return (formModel.firstChild
                ?: throw Exceptions.formModelWithoutFormItem(formModel)).let { firstChild ->
                    findNextItem(
                        formModel = formModel,
                        startFormItemEvaluation = firstChild,
                        visitaModel = visitaModel,
                        includeCurrentFormItemEvaluation = true,
                        onlyVisibleItems = true,
                        logger = logger,
                        traceContext = traceContext
                    )?.let { nextItemToRender ->
                        formModel.currentFormItem = nextItemToRender
                        saveFormModel(logger, traceContext)
                        getFormFinalFormItem(
                            formItem = nextItemToRender,
                            traceContext = traceContext,
                            logSource = logger
                        )
                    } ?: throw Exceptions.formModelWithoutVisibleFormItem(formModel)
                }
        }
    }

    /**
     * Excludes the item itself from the backward search, so a hidden first item still makes the
     * next visible one count as first.
     */
    private fun isFirstFormItemInternal(
        formItem: IFormItem,
        logger: ILogSource,
        traceContext: ITraceContext
    ) : Boolean {
        traceContext.incrementMetric("FOS.counter.IS_FIRST_FORM_ITEM_INTERNAL")
        return findPrevVisibleItem(formModel, formItem, false, logger, traceContext) == null
    }

    /**
     * Excludes the item itself and evaluates every later item it passes.
     */
    private fun isLastFormItemInternal(
        formItem: IFormItem,
        logger: ILogSource,
        traceContext: ITraceContext
    ) : Boolean {
        traceContext.incrementMetric("FOS.counter.IS_LAST_FORM_ITEM_INTERNAL")
        return findNextItem(
            formModel = formModel,
            startFormItemEvaluation = formItem,
            visitaModel = visitaModel,
            includeCurrentFormItemEvaluation = false,
            onlyVisibleItems = true,
            logger = logger,
            traceContext = traceContext
        ) == null
    }

    /**
     * Follows next to the end of the chain; returns firstChild itself when it has no next.
     */
    private fun findLastChild(firstChild: IFormItem, traceContext: ITraceContext) : IFormItem {
        traceContext.incrementMetric("FOS.counter.FIND_LAST_CHILD")
        var child = firstChild
        while (child.next != null) child = child.next!!
        return child
    }

    /**
     * Backward counterpart of findNextItem that only reads isVisible and never evaluates, so it
     * trusts visibility from the last evaluation. A visible group is searched from its last child,
     * a visible repeat is returned as a single item, and a chain head climbs to its parent through
     * continuePrevFromParent.
     */
    private fun findPrevVisibleItem(
        formModel: FormModel,
        startFormItemEvaluation: IFormItem,
        includeCurrentFormItemEvaluation: Boolean,
        logger: ILogSource,
        traceContext: ITraceContext
    ): IFormItem? {
        traceContext.incrementMetric("FOS.counter.FIND_PREV_VISIBLE_ITEM")
        logger.debug("Trying to findPrevVisibleItem includeCurrentFormItemEvaluation $includeCurrentFormItemEvaluation for ${startFormItemEvaluation.debugId}")
        when {
            // An excluded or hidden start item falls to the else branch, and the search continues
            // with its prev.
            includeCurrentFormItemEvaluation && startFormItemEvaluation.isVisible -> {
                logger.debug("Current form item is visible checking if is a Group, if it is will trigger recursive search" +
                        "if not will return this as a previous visible item")
                if (startFormItemEvaluation is GroupFormItem)
                    return findPrevVisibleInGroup(formModel, startFormItemEvaluation, logger, traceContext)
                        ?:continuePrevFromParent(startFormItemEvaluation, formModel, logger, traceContext)
                else
                    return startFormItemEvaluation
            }
            else -> {
                logger.debug("Searching prev items from ${startFormItemEvaluation.debugId}")
                // Example: chain a, b, c with b hidden, searching before c: b is tried and
                // skipped, then a is returned if visible.
                return startFormItemEvaluation.prev?.let { prevItem ->
                    logger.debug("Previous item exist will search recursive for the visible one")
                    findPrevVisibleItem(
                        formModel,
                        prevItem,
                        true,
                        logger,
                        traceContext
                    )
                }
                    ?: run {
                        logger.debug("No more previous items in the current chain, going to look for the parent")
                        // At a chain head the search leaves the chain through the parent.
                        continuePrevFromParent(startFormItemEvaluation, formModel, logger, traceContext)
                    }
            }
        }
    }

    /**
     * From the head of a chain: a repeat parent is returned with no visibility check, so stepping
     * back from a repetition's first item lands on the repeat; a group parent is skipped and the
     * search continues before it; any other parent gives null.
     */
    private fun continuePrevFromParent(
        item: IFormItem,
        formModel: FormModel,
        logger: ILogSource,
        traceContext: ITraceContext
    ): IFormItem? {
        traceContext.incrementMetric("FOS.counter.CONTINUE_PREV_FROM_PARENT")
        return item.parent?.let { parent ->
            logger.debug("Finding parent of the item ${item.debugId} parent is ${parent::class.java.simpleName}")
            when (parent) {
                is RepeatFormItem -> { parent }
                is GroupFormItem -> {
                    findPrevVisibleItem(formModel, parent, false, logger, traceContext)
                }
                else -> null
            }
        }
    }

    /**
     * Searches the group's chain backward from its last child, that child included; null for a
     * group without children.
     */
    private fun findPrevVisibleInGroup(
        formModel: FormModel,
        group: GroupFormItem,
        logger: ILogSource,
        traceContext: ITraceContext
    ): IFormItem? {
        traceContext.incrementMetric("FOS.counter.FIND_PREV_VISIBLE_IN_GROUP")
        return group.firstChild?.let { firstChild ->
            var child = firstChild
            while (child.next != null)
                child = child.next!!
            findPrevVisibleItem(formModel, child, true, logger, traceContext)
        }
    }

    /**
     * Returns the first item at or after the start (at only when includeCurrentFormItemEvaluation)
     * that is visible, or any item when onlyVisibleItems is false. Each candidate is evaluated
     * before its visibility is read; groups are entered and never returned, and a repeat is
     * returned as a single item. After a repetition's last item the result is the repeat itself,
     * through continueNextFromParent.
     */
    internal fun findNextItem(
        formModel: FormModel,
        startFormItemEvaluation: IFormItem,
        visitaModel: VisitaModel,
        includeCurrentFormItemEvaluation: Boolean,
        onlyVisibleItems: Boolean,
        logger: ILogSource,
        traceContext: ITraceContext
    ): IFormItem? {
        traceContext.incrementMetric("FOS.counter.FIND_NEXT_ITEM")
        logger.debug("Finding next visible item from item${startFormItemEvaluation.debugId} including itself $includeCurrentFormItemEvaluation")
        if (includeCurrentFormItemEvaluation) {
            // findNextItem is not a suspend function, so evaluation is bridged with runBlocking
            // and blocks the calling thread until it finishes.
            runBlocking {
                evaluateAndSetExpressions(
                    formItem = startFormItemEvaluation,
                    visitaModel = visitaModel,
                    logger = logger,
                    traceContext = traceContext
                )

            }
            //Evaluación del elemento antes de continuar
            if (!onlyVisibleItems || startFormItemEvaluation.isVisible) {
                if (startFormItemEvaluation is GroupFormItem) {
                logger.debug("Current form item ${startFormItemEvaluation.debugId} is a group looking for a next visible item within its children")
                    findNextItemInGroup(formModel, startFormItemEvaluation, visitaModel, onlyVisibleItems, logger, traceContext)
                        ?.let {
                            return it
                        }
                        ?: run {
                            return continueNextFromParent(startFormItemEvaluation, formModel, visitaModel, onlyVisibleItems, logger, traceContext)
                        }
                }
                else {
                    logger.debug("Current form item ${startFormItemEvaluation.debugId} is visible, this is the next form item")
                    return startFormItemEvaluation
                }
            }
            else{
                logger.debug("Current form item ${startFormItemEvaluation.debugId} is not visible")
            }
        }
        logger.debug("Trying to find a next visible element in next item")
        // Example: start b with next c hidden and d visible: c is evaluated and skipped, then d is
        // evaluated and returned.
        return startFormItemEvaluation.next?.let { nextItem ->
            findNextItem(formModel, nextItem, visitaModel, true, onlyVisibleItems, logger, traceContext)
        }
            ?: run {
                logger.debug("No more siblings for ${startFormItemEvaluation.debugId} search from parents")
                // With no next sibling, the parent decides what follows.
                continueNextFromParent(startFormItemEvaluation, formModel, visitaModel, onlyVisibleItems, logger, traceContext)
            }

    }

    /**
     * Decides what follows a chain's last item: a repeat parent is returned as is, with no
     * visibility check; a group parent continues after the group without evaluating it again; any
     * other parent, or none, gives null, meaning no further item.
     */
    private fun continueNextFromParent(
        item: IFormItem,
        formModel: FormModel,
        visitaModel: VisitaModel,
        onlyVisibleItems: Boolean,
        logger: ILogSource,
        traceContext: ITraceContext
    ): IFormItem? {
        traceContext.incrementMetric("FOS.counter.CONTINUE_NEXT_FROM_PARENT")
        return item.parent?.let { parent ->
            logger.debug("parent is not null trying to search from there ${parent.uniqueId}")
            when (parent) {
                is RepeatFormItem -> {
                    logger.debug("Parent is a repeat ${parent.debugId} returning the repeat")
                    parent
                }
                is GroupFormItem -> {
                    logger.debug("Parent is a group ${parent.debugId} trying to find next from this group without including itself")
                    findNextItem(formModel, parent, visitaModel, false, onlyVisibleItems, logger, traceContext)
                }
                else -> {
                    logger.debug("Parent is ${parent::class.java.simpleName} there are no more form items available to the right (next)")
                    null
                }
            }
        }
    }

    /**
     * Starts the search at the group's first child, that child included; null for a group without
     * children.
     */
    private fun findNextItemInGroup(
        formModel: FormModel,
        group: GroupFormItem,
        visitaModel: VisitaModel,
        onlyVisibleItems: Boolean,
        logger: ILogSource,
        traceContext: ITraceContext
    ): IFormItem? {
        traceContext.incrementMetric("FOS.counter.FIND_NEXT_ITEM_IN_GROUP")
        return group.firstChild?.let { firstChild ->
            logger.debug("Group ${group.debugId} is not empty, looking for a visible child")
            findNextItem(formModel, firstChild, visitaModel, true, onlyVisibleItems, logger, traceContext)
        }
    }

    /**
     * Refreshes one item's computed state: builds its expression context, runs the JavaScript
     * evaluator with the visit, loads the data source its type needs and passes everything to
     * setExpressionResult. Forward searches and walks call it for every item they pass, so its
     * cost grows with the items traversed.
     */
    internal suspend fun evaluateAndSetExpressions(
        formItem: IFormItem,
        visitaModel: VisitaModel,
        logger: ILogSource,
        traceContext: ITraceContext
    ) {
        logger.debug("Calculating parser Context form ${formItem.debugId}")
        // Relies on calculateContextForItem's default prefix and flags; items that need no
        // JavaScript evaluation get an empty map.
        val parserContext = calculateContextForItem(formItem, logSource = logger, traceContext = traceContext)
        val result = this.formEvaluatorContainer.javascriptEvaluator.evaluateFormItem(
            formItem,
            visitaModel,
            parserContext = parserContext,
            logSource = logger,
            traceContext = traceContext
        )
        var selectItems : List<SelectItem>? = null
        var inventarioItems :  List<InventarioItem>? = null
        var preciosEspaciosDataSource: PreciosEspaciosDataSource? = null
        var locationItem : LocationItemValueObject? = null

        // Item types other than the four below get null for every data source.
        when (formItem) {
            is SelectFormItem -> {
                val selectScheme = formItem.formScheme as SelectScheme
                // A command-backed select reads its items from the data sources repository by the
                // command's hash unless that data source is embedded, in which case the scheme's
                // own items are used as for a select without a command; useCommand requires
                // command to be set, or the !! throws.
                if (selectScheme.useCommand) {
                    selectScheme.command!!.let { ds ->
                        if (!ds.dataSourceEmbebido)
                            selectItems = dataSourcesRepository.getSelectByHash(ds.hash, logger)
                        else
                            selectItems = selectScheme.items
                    }
                } else {
                    selectItems = selectScheme.items
                }
            }
            is InventariosFormItem -> {
                // Inventory data is keyed by the visit's delivery address id.
                inventarioItems = dataSourcesRepository.getInventarioDataSource(visitaModel.direccionEntregaValueObject.id, logger)
            }
            is PreciosEspaciosFormItem -> {
                val preciosEspaciosScheme  = formItem.formScheme as PreciosEspaciosScheme
                // Price and space data is keyed by the scheme's marca together with the visit's
                // delivery address.
                preciosEspaciosDataSource = this.dataSourcesRepository.getPreciosEspaciosDataSource(preciosEspaciosScheme.marca, visitaModel.direccionEntregaValueObject, logger)
            }
            is GpsFormItem -> {
                // When no current location is available, the repository's null location is stored
                // instead, so locationItem is not left null on that path.
                locationRepository.getCurrentLocation(logger).let {
                    locationItem = it ?: locationRepository.getNullLocation()
                }
            }
        }
                        
        logger.debug("Setting result evaluation expression to form ${formItem.debugId}")
        // Errors and results come straight from the evaluator; only the data source matching the
        // item type is set, the rest stay null.
        val evaluateResult = EvaluateResult(
            errors = result.errors,
            results = result.results,
            selectDataSource = selectItems,
            inventarioDataSource = inventarioItems,
            preciosEspaciosDataSource = preciosEspaciosDataSource,
            currentLocation = locationItem
        )

        formItem.setExpressionResult(evaluateResult, logger)

    }

    /**
     * Lets the adapter factory wrap the item when its type needs an adapter; getCurrentItem,
     * moveNextFormItem and movePrevFormItem return their item through here.
     */
    private fun getFormFinalFormItem(formItem: IFormItem, traceContext: ITraceContext, logSource: ILogSource) : IFormItem {

        traceContext.incrementMetric("FOS.counter.GET_FORM_FINAL_FORM_ITEM")
        return formItemAdapterFactory.getFormItemAdapterIfNeedIt(formItem, logSource)
    }

    /**
     * Reads the cursor without locking or evaluating, and throws when it was never set, for
     * example before the first getCurrentItem on a new model.
     */
    private fun getCurrentFormItemInForm(traceContext: ITraceContext) : IFormItem {
        traceContext.incrementMetric("FOS.counter.GET_CURRENT_FORM_ITEM_IN_FORM")
        return formModel.currentFormItem ?: throw Exceptions.currentFormHasNotBeenInitialized(formModel.id)
    }

}
