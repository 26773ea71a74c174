package com.ixlatix.sincap.services.metrics.measures

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.metrics.measures.tracecontext.TraceContext
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Default implementation of the measure execution service, using a chain of interceptors for metrics tracking.
 *
 * This class manages a list of interceptors, executing them in sequence via a chain to measure
 * operation execution. It generates an execution ID, initializes an [ITraceContext] and an [ILogSource],
 * and passes them along the chain to the final callback.
 */
class MeasureExecutionService private constructor(
    private val interceptors: List<IMeasureInterceptor> = emptyList()
) : IMeasureExecutionService {

    val logSourceName: String = javaClass.simpleName

    /**
     * This starts as true and is never changed here, since the service has no state to load.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)


    /**
     * Measures the execution of a callback with the specified operation name using interceptors.
     *
     * Generates an execution ID, creates a logging source, initializes an [ITraceContext], and executes
     * the interceptor chain. The context is provided to the final callback.
     *
     * @param operation The operation name to identify the execution in traces and metrics.
     * @param logSource The logging source providing the correlation ID.
     * @param callback The callback to execute, receiving the [ITraceContext] and returning a [T].
     * @return The result of the callback or the chain processing.
     */
    override suspend fun <T> measureExecution(
        operation: String,
        logSource: ILogSource,
        callback: suspend (ITraceContext) -> T
    ): T {
        // A fresh ID is made per call, so nested or repeated measurements share the caller's
        // correlationId but never an executionId.
        val executionId = UUID.randomUUID().toString()
        val source = logSource.createLogSource(logSourceName)
        val traceContext = TraceContext(operation, logSource.correlationId, executionId)
        // A new chain is built for every call, so concurrent executions never share chain
        // position.
        val chain = RealMeasureChain(interceptors, 0)

        return chain.proceed(operation, source, logSource.correlationId, executionId, traceContext, callback)
    }

    /**
     * Companion object managing the singleton instance of [MeasureExecutionService].
     *
     * Provides methods to get the singleton instance, allowing injection of interceptors via the
     * [getInstance] method, and to create a new instance without affecting the singleton via [createInstance].
     */
    companion object {
        /**
         * Volatile makes an instance published inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: MeasureExecutionService? = null

        /**
         * Gets or creates the singleton instance of [MeasureExecutionService].
         *
         * The first call initializes the singleton with the provided interceptors; subsequent calls
         * return the existing instance and ignore the interceptors parameter.
         *
         * @param interceptors The interceptors to use for the first initialization (defaults to an empty list).
         * @return The singleton instance of [MeasureExecutionService].
         */
        fun getInstance(
            interceptors: List<IMeasureInterceptor> = emptyList()
        ): MeasureExecutionService {
            // The unlocked read skips synchronization once the singleton exists. The second check
            // inside the lock stops two racing first callers from each creating an instance, and
            // the interceptors from the losing call are discarded.
            return instance ?: synchronized(this) {
                instance ?: MeasureExecutionService(interceptors).also { instance = it }
            }
        }

        /**
         * Creates a new instance of [MeasureExecutionService].
         *
         * This method bypasses the singleton logic and creates a fresh instance.
         *
         * @param interceptors The interceptors to use in the new instance (defaults to an empty list).
         * @return A new instance of [MeasureExecutionService].
         */
        fun createInstance(
            interceptors: List<IMeasureInterceptor> = emptyList()
        ): MeasureExecutionService {
            // This never reads or sets the singleton, so a later getInstance still creates and
            // keeps its own instance.
            return MeasureExecutionService(interceptors)
        }
    }
}
