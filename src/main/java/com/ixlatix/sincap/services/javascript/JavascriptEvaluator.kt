/*
 * Evaluates form items inside an embedded QuickJS runtime. On construction it creates the runtime
 * and launches a coroutine that exposes the logger wrapper and form model provider to scripts as
 * globals. It then runs the bundled script assets and sets isStateLoaded to true. Each
 * evaluateFormItem call runs under a mutex: an item that needs no scripting returns its own
 * result, while any other item has its data loaded into the shared provider before a script call.
 * That call returns a JSON string, which is parsed into an EvaluateResult.
 */
package com.ixlatix.sincap.services.javascript

import com.dokar.quickjs.QuickJs
import com.dokar.quickjs.binding.JsObjectHandle
import com.dokar.quickjs.binding.define
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import com.ixlatix.sincap.services.assets.IAssetsUtils
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.javascript.providers.IFormModelProvider
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.IMeasureExecutionService
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.utils.mutex.withMutexWithReturnAndMeasureExecution
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The constructor is private, so instances come only from the companion's two factory methods.
 */
class JavascriptEvaluator private constructor(
    val loggerWrapper: ILoggerWrapper,
    val formModelProvider: IFormModelProvider,
    val coroutineScope: CoroutineScope,
    val measureExecutionService: IMeasureExecutionService,
    val assetsUtils: IAssetsUtils,
    initialILogSource: ILogSource,
) : IJavascriptEvaluator {


    companion object {
        /**
         * Volatile lets the unlocked null check in getInstance see an instance that another thread
         * created inside the synchronized block.
         */
        @Volatile
        private var INSTANCE: JavascriptEvaluator? = null

        fun getInstance(
            loggerWrapper: ILoggerWrapper,
            formModelProvider: IFormModelProvider,
            coroutineScope: CoroutineScope,
            measureExecutionService: IMeasureExecutionService,
            assetsUtils: IAssetsUtils,
            initialILogSource: ILogSource
        ): JavascriptEvaluator {
            // This is double-checked locking. The outer read skips the lock once an instance
            // exists, and the inner read stops two threads that both saw null from each building a
            // runtime. Once an instance exists, the arguments of later calls are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: JavascriptEvaluator(loggerWrapper,
                    formModelProvider, coroutineScope,
                    measureExecutionService,assetsUtils,initialILogSource
                ).also { INSTANCE = it }
            }
        }

        /**
         * Builds a new instance on every call and leaves INSTANCE unchanged, so each caller gets
         * its own runtime and its own init coroutine.
         */
        fun createInstance(
            loggerWrapper: ILoggerWrapper,
            formModelProvider: IFormModelProvider,
            coroutineScope: CoroutineScope,
            measureExecutionService: IMeasureExecutionService,
            assetsUtils: IAssetsUtils,
            initialILogSource: ILogSource
        ): JavascriptEvaluator {
            return JavascriptEvaluator(loggerWrapper,
                formModelProvider, coroutineScope,
                measureExecutionService,assetsUtils,initialILogSource
            )
        }
    }

    private val logSourceName = this::class.java.simpleName
    private val _isStateLoaded = MutableStateFlow(false)
    private val initializationComplete = CompletableDeferred<Unit>()
    private val quickJsClient: QuickJs
    private val jsFiles: List<String>

    init {
        jsFiles = listOf(
         "javascriptlibs/dist/EvaluatorApp.js"
        )
        quickJsClient = QuickJs.create(Dispatchers.Default)

        // Expose the native services to the JS runtime, then load the bundled scripts
        coroutineScope.launch {
            // Scripts reach this object as the global androidLogService, so
            // internalEvaluateFormItem can redirect script logging by swapping the wrapper's
            // logger.
            quickJsClient.define(
                "androidLogService",
                LoggerWrapper::class.java,
                loggerWrapper,
                JsObjectHandle.globalThis,
            )

            // Scripts read the current item, visit and parser context through this global, after
            // setData has filled them in.
            quickJsClient.define(
                "formModelProvider",
                IFormModelProvider::class.java,
                formModelProvider,
                JsObjectHandle.globalThis,
            )
            // Files are evaluated in list order as plain scripts rather than modules, so names the
            // bundle declares at top level stay reachable by later evaluate calls.
            jsFiles.forEach { jsFilePath ->
                val javascriptCodeMain = assetsUtils.loadJsFromAssets(jsFilePath, initialILogSource)
                val codeToLoadAndExecuteInQuickJS = javascriptCodeMain
                quickJsClient.evaluate<Any?>(
                    code = codeToLoadAndExecuteInQuickJS,
                    asModule = false,
                )
            }
            // These lines run only after every file has loaded, so if a load throws, isStateLoaded
            // stays false.
            initializationComplete.complete(Unit)
            _isStateLoaded.value = true
        }
    }

    /**
     * The logger wrapper and provider hold per-call state, so two overlapping evaluations would
     * overwrite each other's data; this mutex serializes them.
     */
    private val processMutex = Mutex()



    override val isStateLoaded: StateFlow<Boolean> get() = _isStateLoaded
    override suspend fun evaluateFormItem(
        currentFormItem: IFormItem,
        visitaModel: VisitaModel,
        parserContext: Map<String, Any?>,
        logSource: ILogSource,
        traceContext: ITraceContext
    ): EvaluateResult {
        val logger = logSource.createLogSource(logSourceName)
        logger.debug("Evaluating form Item ${currentFormItem.uniqueId}")
        traceContext.incrementMetric("JavascriptEvaluator.EVALUATE_FORM_ITEM")
        try {
            return processMutex.withMutexWithReturnAndMeasureExecution(logger,
                "JavascriptEvaluator.EvaluarExpresionesPreguntaEnJavascript",
                callback ={
                            if (!currentFormItem.requireJavascriptExpressionEvaluation()){
                                logger.information("No need for javascript evaluation")
                                currentFormItem.generateEvaluationResultToUse(logger)
                            } else {
                                internalEvaluateFormItem(currentFormItem, visitaModel, parserContext, logger)
                            }
                  },
                measureExecutionService = measureExecutionService)
        }catch (ex: CancellationException){
            // Cancellation is rethrown so it propagates instead of being turned into an error
            // result by the Throwable catch below.
            throw ex
        }catch (ex:Throwable){
            logger.error(message ="Unexpected error while trying to execute evaluateFormItem JsApp", exception = ex)
            // The message list carries the error text and stack trace joined by CRLF, and the
            // results take their default values.
            return EvaluateResult(listOf("Unexpected error while trying to execute evaluateFormItem JsApp ${ex.message}\r\nStacktrace: \r\n${ex.stackTraceToString()}"),
                Results.getResultsDefaultValues())
        }
    }


    private suspend fun internalEvaluateFormItem(currentFormItem: IFormItem,
                                                 visitaModel: VisitaModel,
                                                 parserContext: Map<String, Any?>,
                                                 logger: ILogSource): EvaluateResult {
        // Both setters must run before the evaluate call, because the script reads the logger and
        // item data through the globals defined at init.
        loggerWrapper.setLogger(logger.createLogSource("JSApp"))
        formModelProvider.setData(currentFormItem,visitaModel, parserContext, logger)

        // The item's uniqueId is inserted between single quotes; for example, an id of P1 produces
        // evaluator.evaluate('P1').
        val getResultsFromJsAppOld = { pregunta:IFormItem,parserContext:Map<String, Any?>  ->  """
            (function(){
                let evaluator = EvaluatorFactory.createEvaluator()
                return evaluator.evaluate('${pregunta.uniqueId}')
            })()
            """.trimIndent()
        }

        // The script's return value is read as a String and is expected to hold JSON.
        val jsApplistValidationResult = quickJsClient.evaluate<String>(
            getResultsFromJsAppOld(currentFormItem, parserContext),
            asModule = false,
        )

        logger.information("Evaluation result: $jsApplistValidationResult")
        // A JSON null triggers the !!, and malformed JSON throws. Either exception is caught in
        // evaluateFormItem and returned as an error result.
        return MoshiFactory.getMoshiForEvaluationResponse().adapter(EvaluateResult::class.java).fromJson(jsApplistValidationResult)!!
    }
}
