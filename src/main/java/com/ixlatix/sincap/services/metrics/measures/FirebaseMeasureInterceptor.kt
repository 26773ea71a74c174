/*
 * Wraps the rest of a measure chain in a Firebase Performance trace named after the operation. The
 * trace is tagged with the correlation and execution IDs, its listener is added to the shared
 * trace context, and the trace is started before the chain proceeds. Any failure adds error
 * attributes to the trace and is rethrown unchanged, so callers see the original exception. The
 * finally block detaches the listener and stops the trace whether the call succeeds or fails.
 */
package com.ixlatix.sincap.services.metrics.measures

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.ixlatix.sincap.common.exceptions.IxlaTixException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.log.CrashReporter
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.FirebaseTraceListener
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

/**
 * A measure interceptor that uses Firebase Performance Monitoring to track execution metrics.
 *
 * This interceptor creates a Firebase trace for each operation and registers a [FirebaseTraceListener]
 * on the trace context while the chain proceeds. Exceptions are reported through [CrashReporter],
 * except HTTP client errors (codes 400-499) and [IxlaTixException]s classified as "ClientError".
 */
class FirebaseMeasureInterceptor : IMeasureInterceptor {
    private val logSourceName = javaClass.simpleName

    override suspend fun <T> intercept(
        chain: IMeasureChain,
        operation: String,
        logSource: ILogSource,
        correlationId: String,
        executionId: String,
        traceContext: ITraceContext,
        callback: suspend (ITraceContext) -> T,
    ): T {
        val source = logSource.createLogSource(logSourceName)
        source.debug("Starting Firebase trace for operation: $operation")

        val trace = FirebasePerformance.getInstance().newTrace(operation)
        val traceListener = FirebaseTraceListener(trace)
        trace.putAttribute("correlationId", correlationId)
        trace.putAttribute("executionId", executionId)
        traceContext.addListener(traceListener)

        trace.start()
        try {
            // The original logSource is passed on rather than the derived source, so later
            // interceptors build their own child sources from it.
            return chain.proceed(operation, logSource, correlationId, executionId, traceContext, callback)
        } catch (e: HttpException) {
            // Only 4xx codes skip the report: 404 is not reported, while 500 or 399 are. Because
            // this catch comes first, an HttpException never reaches the classification check
            // below.
            if (e.httpCode !in 400..499) {
                CrashReporter.report(
                    e,
                    logSource.correlationId,
                    executionId,
                    mapOf("operation" to operation)
                )
            }
            trace.putAttribute("error", "true")
            trace.putAttribute("errorMessage", e.message ?: "Unknown error")
            throw e
        } catch (e: IxlaTixException) {
            if (e.classification != "ClientError") {
                CrashReporter.report(
                    e,
                    logSource.correlationId,
                    executionId,
                    mapOf("operation" to operation)
                )
            }
            trace.putAttribute("error", "true")
            trace.putAttribute("errorMessage", e.message ?: "Unknown error")
            throw e
        } catch (e: Throwable) {
            // Unlike the two branches above, this branch reports every other throwable with no
            // exclusions.
            trace.putAttribute("error", "true")
            trace.putAttribute("errorMessage", e.message ?: "Unknown error")
            CrashReporter.report(
                e,
                logSource.correlationId,
                executionId,
                mapOf("operation" to operation)
            )
            throw e
        } finally {
            // This runs whether proceed returned or threw, so the listener does not stay on the
            // context after this call.
            traceContext.removeListener(traceListener)
            trace.stop()
            source.debug("Completed Firebase trace for operation: $operation")
        }
    }
}
