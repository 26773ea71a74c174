package com.ixlatix.sincap.services.metrics.measures

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

/**
 * Interceptor for measuring operation execution metrics.
 *
 * This interface defines the contract for measure interceptors in the [MeasureExecutionService] execution flow.
 * Measure interceptors can intercept operation execution to collect or report metrics. Implementations
 * call `chain.proceed` to continue to the next interceptor or the final callback.
 */
interface IMeasureInterceptor {
    /**
     * Intercepts the operation callback to measure execution metrics.
     *
     * @param chain The [IMeasureChain] to proceed to the next interceptor or callback.
     * @param operation The name of the operation being measured.
     * @param logSource The contextual logging source providing the correlation ID.
     * @param correlationId The global ID for tracing the request flow.
     * @param executionId The local ID for traceability.
     * @param traceContext The context with metadata and listeners for instrumentation.
     * @param callback The operation to execute with [traceContext], which may return type [T].
     * @return The result of type [T] returned by the callback.
     */
    suspend fun <T> intercept(
        chain: IMeasureChain,
        operation: String,
        logSource: ILogSource,
        correlationId: String,
        executionId: String,
        traceContext: ITraceContext,
        callback: suspend (ITraceContext) -> T
    ): T
}
