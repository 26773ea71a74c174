/*
 * Describes a traced HTTP operation as fixed identifying values plus setters for measured values.
 * HttpTraceContext forwards these setters to the listeners managed by addListener and
 * removeListener.
 */
package com.ixlatix.sincap.services.metrics.http.tracecontext

interface IHttpTraceContext {
    val operationName: String
    val correlationId: String
    val executionId: String
    val url: String
    fun setRequestPayloadSize(requestSizeInBytes: Long)
    fun setResponsePayloadSize(responseSizeInBytes: Long)
    fun setHttpResponseCode(httpCode: Int)
    fun putAttribute(name: String, value: String)
    fun addListener(listener: IHttpTraceMetricListener)
    fun removeListener(listener: IHttpTraceMetricListener)
}
