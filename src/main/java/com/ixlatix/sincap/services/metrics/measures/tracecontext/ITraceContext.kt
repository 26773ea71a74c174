package com.ixlatix.sincap.services.metrics.measures.tracecontext

/**
 * Interface to represent a Trace Context to add
 * metrics and context data inside a record to a center
 * with listeners.
 * */
interface ITraceContext {

    /**
     * Operation name of the measure.
     * */
    val operationName: String

    /**
     * Correlation Id of the execution.
     * */
    val correlationId: String

    /**
     * Execution Id of the execution.
     * */
    val executionId: String

    /**
     * Increments a metric value associated to a
     * context data.
     * @param name the metric name.
     * @param by how much the metric is incremented.
     * */
    fun incrementMetric(name: String, by: Long = 1)

    /**
     * Sets a certain value metric to a data giving by
     * name, meaning as function add on the [name] value in
     * the context.
     * @param name the metric name.
     * @param value the metric value.
     * */
    fun setMetric(name: String, value: Long)

    /**
     * Puts a text attribute inside a context.
     * @param name the attribute name.
     * @param value the attribute value.
     * */
    fun putAttribute(name: String, value: String)

    /**
     * Adds a kind of listener to a custom trace context.
     * @param listener the listnener to be set.
     * */
    fun addListener(listener: ITraceMetricListener)

    /**
     * Remove a listener of a trace context.
     * @param listener the listener to be removed.
     * */
    fun removeListener(listener: ITraceMetricListener)
}
