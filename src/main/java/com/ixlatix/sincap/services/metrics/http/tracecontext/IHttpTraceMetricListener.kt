/*
 * Receives the attributes, payload sizes and response code that a trace context reports for one
 * operation.
 */
package com.ixlatix.sincap.services.metrics.http.tracecontext

interface IHttpTraceMetricListener {
    fun onPutAttribute(name: String, value: String)
    fun setRequestPayloadSize(requestSizeInBytes: Long)
    fun setResponsePayloadSize(responseSizeInBytes: Long)
    fun setHttpResponseCode(httpCode: Int)
}
