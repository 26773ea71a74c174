/*
 * Holds the identity of one traced HTTP operation and passes each measurement call on to the
 * registered listeners, in registration order. When no listener is registered, every setter does
 * nothing.
 */
package com.ixlatix.sincap.services.metrics.http.tracecontext

class HttpTraceContext(
    override val operationName: String,
    override val correlationId: String,
    override val executionId: String,
    override val url: String
) : IHttpTraceContext {
    private val listeners = mutableListOf<IHttpTraceMetricListener>()
    override fun setRequestPayloadSize(requestSizeInBytes: Long) {
        listeners.forEach { it.setRequestPayloadSize(requestSizeInBytes) }
    }

    override fun setResponsePayloadSize(responseSizeInBytes: Long) {
        listeners.forEach { it.setResponsePayloadSize(responseSizeInBytes) }
    }

    override fun setHttpResponseCode(httpCode: Int) {
        listeners.forEach { it.setHttpResponseCode(httpCode) }
    }

    override fun putAttribute(name: String, value: String) {
        listeners.forEach { it.onPutAttribute(name, value) }
    }

    override fun addListener(listener: IHttpTraceMetricListener) {
        // Duplicates are detected with equals, so adding the same listener twice still gives one
        // notification per call.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: IHttpTraceMetricListener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(listener)
    }
}
