package com.ixlatix.sincap.services.metrics.measures

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

/**
 * Defines a chain for proceeding to the next interceptor or callback in the measure interceptor chain.
 *
 * This interface allows [IMeasureInterceptor] implementations to continue execution to the next
 * interceptor or the final callback, passing necessary parameters like [ITraceContext] and tracing details.
 */
interface IMeasureChain {
    /**
     * Proceeds to the next interceptor or callback in the chain.
     *
     * @param T The type of the result returned by the callback.
     * @param operation The operation name for logging and tracing.
     * @param logSource The contextual logging source.
     * @param correlationId The ID for tracing the request flow.
     * @param executionId The ID for local traceability.
     * @param traceContext The trace context passed along the chain.
     * @param callback The callback representing the action to measure.
     * @return The result of type [T] returned by the callback.
     */
    suspend fun <T> proceed(
        operation: String,
        logSource: ILogSource,
        correlationId: String,
        executionId: String,
        traceContext: ITraceContext,
        callback: suspend (ITraceContext) -> T
    ): T
}
