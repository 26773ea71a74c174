// Stand-in for com.google.firebase:firebase-perf, which no registry here serves: only the members
// the app calls, recording nothing. Built as a source root of the main build (see README).
package com.google.firebase.perf

import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(name: String): Trace = Trace(name)

    fun newHttpMetric(url: String, httpMethod: String): HttpMetric = HttpMetric(url, httpMethod)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
