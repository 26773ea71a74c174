// Stand-in for firebase-perf's HttpMetric (not served here): the members the app calls, recording nothing.
package com.google.firebase.perf.metrics

@Suppress("UNUSED_PARAMETER")
class HttpMetric internal constructor(val url: String, val httpMethod: String) {
    fun start() {}
    fun stop() {}
    fun putAttribute(attribute: String, value: String) {}
    fun setHttpResponseCode(responseCode: Int) {}
    fun setRequestPayloadSize(bytes: Long) {}
    fun setResponsePayloadSize(bytes: Long) {}
}
