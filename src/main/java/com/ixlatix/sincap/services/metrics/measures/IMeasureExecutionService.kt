package com.ixlatix.sincap.services.metrics.measures

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Orchestrates the execution of operations with measurement capabilities.
 *
 * Implementations, like [MeasureExecutionService], apply [IMeasureInterceptor] implementations
 * to measure and trace operations, associating operations with a correlation ID from the [ILogSource].
 */
interface IMeasureExecutionService : IStateControlledObject {
    /**
     * Executes a callback with metrics tracking using defined measure interceptors.
     *
     * @param T The type of the result returned by the callback.
     * @param operation The name of the operation being measured.
     * @param logSource The contextual logging source providing the correlation ID for traceability.
     * @param callback The action to execute with a [ITraceContext], returning type [T].
     * @return The result of type [T] returned by the callback.
     */
    suspend fun <T> measureExecution(
        operation: String,
        logSource: ILogSource,
        callback: suspend (ITraceContext) -> T
    ): T
}
