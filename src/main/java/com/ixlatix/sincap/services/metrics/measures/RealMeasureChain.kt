package com.ixlatix.sincap.services.metrics.measures

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

/**
 * Concrete implementation of [IMeasureChain] that propagates execution through an ordered
 * list of interceptors using an index-based sequential approach.
 *
 * Each call to [proceed] creates a new `RealMeasureChain` at `index + 1`, building
 * a linked chain. When no more interceptors remain, the original [callback] is invoked
 * with the given [ITraceContext].
 *
 * @see IMeasureChain
 * @see IMeasureInterceptor
 */
internal class RealMeasureChain(
    private val interceptors: List<IMeasureInterceptor>,
    private val index: Int,
) : IMeasureChain {
    override suspend fun <T> proceed(
        operation: String,
        logSource: ILogSource,
        correlationId: String,
        executionId: String,
        traceContext: ITraceContext,
        callback: suspend (ITraceContext) -> T,
    ): T {
        // Reached once every interceptor has called proceed; with an empty list the callback runs
        // directly.
        if (index >= interceptors.size) {
            return callback(traceContext)
        }
        // If an interceptor never calls proceed, the callback never runs; each call to proceed
        // reruns every interceptor after this one.
        return interceptors[index].intercept(
            RealMeasureChain(interceptors, index + 1),
            operation,
            logSource,
            correlationId,
            executionId,
            traceContext,
            callback,
        )
    }
}
