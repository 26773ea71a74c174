package com.ixlatix.sincap.services.metrics.measures.tracecontext

/**
 * Interface representing the functionallity of a
 * trace context listener.
 * */
interface ITraceMetricListener {
    /**
     * Increments a metric value.
     * @param name the metric name.
     * @param value the metric increment value.
     * */
    fun onIncrementMetric(name: String, value: Long)

    /**
     * Sets a metric value.
     * @param name the metric name.
     * @param value the metric value.
     * */
    fun onSetMetric(name: String, value: Long)

    /**
     * Puts attribute to a trace.
     * @param name the attribute name.
     * @param value the attribute value.
     * */
    fun onPutAttribute(name: String, value: String)
}
