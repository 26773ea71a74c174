// Stand-in for com.google.firebase:firebase-perf-ktx (not served here): `Firebase.performance`,
// recording nothing.
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
