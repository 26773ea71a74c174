package com.ixlatix.sincap.services.metrics.measures.tracecontext

import com.google.firebase.perf.metrics.Trace

/**
 * Firebase Trace Listener that forwards metrics and
 * attributes to a Firebase Performance trace.
 * @param trace the firebase trace with context information.
 * */

class FirebaseTraceListener(private val trace: Trace) : ITraceMetricListener {
    /**
     * Adds value to the metric's current count in the trace. onSetMetric instead replaces it.
     */
    override fun onIncrementMetric(name: String, value: Long) {
        trace.incrementMetric(name, value)
    }

    override fun onSetMetric(name: String, value: Long) {
        // putMetric overwrites any earlier value held under name.
        trace.putMetric(name, value)
    }

    override fun onPutAttribute(name: String, value: String) {
        trace.putAttribute(name, value)
    }
}
