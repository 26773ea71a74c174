// Stand-in for firebase-perf's Trace (not served here): the members the app calls, recording nothing.
package com.google.firebase.perf.metrics

@Suppress("UNUSED_PARAMETER")
class Trace internal constructor(val name: String) {
    fun start() {}
    fun stop() {}
    fun putAttribute(attribute: String, value: String) {}
    fun putMetric(metricName: String, value: Long) {}
    fun incrementMetric(metricName: String, incrementBy: Long) {}
}
