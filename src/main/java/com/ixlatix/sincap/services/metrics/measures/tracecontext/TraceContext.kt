/*
 * Fans out metric and attribute calls to the listeners registered for one operation, which is
 * identified by operation name, correlation id and execution id. Each notifying method walks the
 * listener list and catches exceptions per listener, writing them to the Android log. That way one
 * failing listener does not stop the others from being notified. Listeners are kept once each by
 * equality and can be removed at any time.
 */
package com.ixlatix.sincap.services.metrics.measures.tracecontext

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Trace Context implementation that notifies its listeners.
 * @param operationName name of the operation of the measure.
 * @param correlationId correlation id o the context trace.
 * @param executionId execution id of the context trace.
 * */
class TraceContext (
    override val operationName: String,
    override val correlationId: String,
    override val executionId: String
    ) : ITraceContext {

    /**
     * Iteration works on a snapshot of the list, so adding or removing a listener during a
     * notification does not throw ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<ITraceMetricListener>()
    private val tag = "TraceContext"

    override fun incrementMetric(name: String, by: Long) {
        listeners.forEach { listener ->
            try {
                listener.onIncrementMetric(name, by)
            } catch (e: Exception) {
                Log.e(tag, "Error incrementing metric $name: ${e.message}")
            }
        }
    }

    override fun setMetric(name: String, value: Long) {
        listeners.forEach { listener ->
            try {
                listener.onSetMetric(name, value)
            } catch (e: Exception) {
                Log.e(tag, "Error setting metric $name: ${e.message}")
            }
        }
    }

    override fun putAttribute(name: String, value: String) {
        listeners.forEach { listener ->
            try {
                listener.onPutAttribute(name, value)
            } catch (e: Exception) {
                Log.e(tag, "Error putting attribute $name: ${e.message}")
            }
        }
    }

    override fun addListener(listener: ITraceMetricListener) {
        try {
            // A listener already present by equals is not added again, so adding it twice still
            // notifies it once per call.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        } catch (e: Exception) {
            Log.e(tag, "Error adding listener: ${e.message}")
        }
    }

    override fun removeListener(listener: ITraceMetricListener) {
        try {
            // Removing a listener that is not present leaves the list unchanged.
            listeners.remove(listener)
        } catch (e: Exception) {
            Log.e(tag, "Error removing listener: ${e.message}")
        }
    }
}
