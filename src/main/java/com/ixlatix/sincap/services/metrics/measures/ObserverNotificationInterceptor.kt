package com.ixlatix.sincap.services.metrics.measures

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.observers.IMeasureExecutionObserver
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceMetricListener
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import java.time.Duration
import java.time.ZonedDateTime

/**
 * [IMeasureInterceptor] that bridges the observer system into the interceptor chain.
 *
 * It:
 * 1. Records a start timestamp
 * 2. Creates a [TraceMetricsCollector] listener on the [ITraceContext]
 * 3. Notifies all registered [IMeasureExecutionObserver] instances with [onStart]
 * 4. Proceeds through the rest of the chain
 * 5. On completion (success or error): removes the listener, computes duration,
 *    collects metrics/attributes, and dispatches [onEnd] to all observers
 *
 * @param observers The list of [IMeasureExecutionObserver] instances to notify.
 */
internal class ObserverNotificationInterceptor (
    private val observers: List<IMeasureExecutionObserver>,
) : IMeasureInterceptor {
    /** Log source name used to create the child log source. */
    private val logSourceName: String = javaClass.simpleName

    override suspend fun <T> intercept(
        chain: IMeasureChain,
        operation: String,
        logSource: ILogSource,
        correlationId: String,
        executionId: String,
        traceContext: ITraceContext,
        callback: suspend (ITraceContext) -> T,
    ): T {
        val startTime = ZonedDateTime.now()

        val innerLogSource = logSource.createLogSource(logSourceName)
        val innerCorrelationId = innerLogSource.correlationId

        val metricsCollector = TraceMetricsCollector()
        // Attached before observers are notified and before the chain runs, so emissions made
        // during onStart and throughout the callback are all collected.
        traceContext.addListener(metricsCollector)
        // Called outside the main try, so an exception from any onStart propagates once the
        // listener is detached, and no onEnd is dispatched for this call.
        try {
            notifyObserversStart(logSource.source, operation, innerCorrelationId, executionId, startTime, innerLogSource)
        } catch (throwable: Throwable) {
            traceContext.removeListener(metricsCollector)
            throw throwable
        }

        var exception: Throwable? = null

        return try {
            // Downstream receives the caller's log source and correlation id; the child log source
            // and its correlation id are only handed to observers.
            chain.proceed(operation, logSource, correlationId, executionId, traceContext) { context -> callback(context) }
        } catch (throwable: Throwable) {
            // Recorded so the finally block can report it to observers; the original throwable,
            // including coroutine cancellation, is rethrown unchanged.
            exception = throwable
            throw throwable
        } finally {
            // Detached before onEnd, so emissions made by observers while handling onEnd do not
            // reach the maps passed to them.
            traceContext.removeListener(metricsCollector)
            val endTime = ZonedDateTimeUtils.nowNetCompatible()
            // For example, a start at 10:00:00.000 and an end at 10:00:01.250 give PT1.25S.
            val elapsedTime = Duration.between(startTime, endTime)
            // Runs inside finally: if an observer throws here, that exception replaces the result
            // or the exception being propagated.
            notifyObserversEnd(
                logSource = logSource.source,
                operation = operation,
                correlationId = innerLogSource.correlationId,
                executionId = executionId,
                startTime = startTime,
                endTime = endTime,
                elapsedTime = elapsedTime,
                error = exception,
                logger = innerLogSource,
                metrics = metricsCollector.metrics,
                attributes = metricsCollector.attributes,
            )
        }
    }

    /**
     * Notifies all registered observers that execution has started.
     */
    private fun notifyObserversStart(
        logSource: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        logger: ILogSource,
    ) {
        // Observers run in list order; one that throws prevents the remaining ones from being
        // notified.
        observers.forEach { observer ->
            observer.onStart(logSource, operation, correlationId, executionId, startTime, logger)
        }
    }

    /**
     * Notifies all registered observers that execution has completed.
     */
    private fun notifyObserversEnd(
        logSource: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        endTime: ZonedDateTime,
        elapsedTime: Duration,
        error: Throwable?,
        logger: ILogSource,
        metrics: Map<String, Long>,
        attributes: Map<String, String>,
    ) {
        observers.forEach { observer ->
            observer.onEnd(
                logSource,
                operation,
                correlationId,
                executionId,
                startTime,
                endTime,
                elapsedTime,
                error,
                metrics,
                attributes,
                logger,
            )
        }
    }

    /**
     * Listener that collects metrics and attributes emitted during trace context execution.
     *
     * Implements [ITraceMetricListener] to receive callbacks from [ITraceContext] emissions.
     * - [onIncrementMetric] accumulates deltas (summing repeated increments for the same name).
     * - [onSetMetric] replaces any prior value for the same name.
     * - [onPutAttribute] stores key-value pairs with last-write-wins semantics for duplicate keys.
     *
     * The collected data is available via [metrics] and [attributes] after execution completes.
     */
    private class TraceMetricsCollector : ITraceMetricListener {
        /** Accumulated metrics as name-to-value pairs. Increments accumulate; sets replace. */
        val metrics: MutableMap<String, Long> = mutableMapOf()

        /** Accumulated custom attributes as key-value pairs. Duplicate keys replace (last wins). */
        val attributes: MutableMap<String, String> = mutableMapOf()

        override fun onIncrementMetric(name: String, value: Long) {
            // Increments of 3 and then 2 give 5; a set to 10 followed by an increment of 1 gives
            // 11.
            metrics[name] = metrics.getOrDefault(name, 0L) + value
        }

        override fun onSetMetric(name: String, value: Long) {
            // Later increments add onto this value.
            metrics[name] = value
        }

        override fun onPutAttribute(name: String, value: String) {
            attributes[name] = value
        }
    }
}
