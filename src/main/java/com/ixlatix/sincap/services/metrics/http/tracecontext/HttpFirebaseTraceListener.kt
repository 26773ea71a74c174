/*
 * Passes trace callbacks straight through to a single Firebase Performance HttpMetric.
 */
package com.ixlatix.sincap.services.metrics.http.tracecontext

import com.google.firebase.perf.metrics.HttpMetric

class HttpFirebaseTraceListener(private val trace: HttpMetric) : IHttpTraceMetricListener {
    override fun onPutAttribute(name: String, value: String) {
        trace.putAttribute(name, value)
    }

    override fun setRequestPayloadSize(requestSizeInBytes: Long) {
        trace.setRequestPayloadSize(requestSizeInBytes)
    }

    override fun setResponsePayloadSize(responseSizeInBytes: Long) {
        trace.setResponsePayloadSize(responseSizeInBytes)
    }

    override fun setHttpResponseCode(httpCode: Int) {
        trace.setHttpResponseCode(httpCode)
        // The code is also stored as a string attribute, so it appears among the custom attributes
        // as well as in the response code field.
        trace.putAttribute("http_response_code", httpCode.toString())
    }
}
