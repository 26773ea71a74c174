/*
 * Sends a caught throwable to Firebase Crashlytics, tagged with the caller's correlation and
 * execution ids, fixed app and client labels, the Android version and device data, the current
 * user name from AppGlobalData and any extra key-value pairs. Every key is set before
 * recordException so the values are in place when that report is recorded. A failure anywhere in
 * this sequence is caught and written to Logcat instead of being thrown to the caller.
 */
package com.ixlatix.sincap.services.log

import android.os.Build
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixlatix.sincap.common.AppGlobalData

object CrashReporter {
    fun report(
        throwable: Throwable,
        correlationId: String,
        executionId: String,
        context: Map<String, String> = emptyMap(),
    ) {
        try {
            // Enviar a Crashlytics
            Log.d("CrashReporter", "Creando reporte the crash para Firebase")
            val crashlytics = FirebaseCrashlytics.getInstance()

            // Identificadores propios
            crashlytics.setCustomKey("correlationId", correlationId)
            crashlytics.setCustomKey("executionId", executionId)

            crashlytics.setCustomKey(
                "X-LH-App-Version",
                "26.01.27.1152"
            )

            crashlytics.setCustomKey(
                "X-LH-App-ID",
                "com.example.sincap"
            )

            crashlytics.setCustomKey(
                "X-LH-Client-Type",
                "SinCap-Android-App"
            )

            crashlytics.setCustomKey(
                "X-LH-OS-Version",
                Build.VERSION.SDK_INT.toString()
            )

            crashlytics.setCustomKey(
                "X-LH-Platform",
                "android"
            )

            crashlytics.setCustomKey(
                "X-LH-OS-Release",
                Build.VERSION.RELEASE
            )

            crashlytics.setCustomKey(
                "X-LH-Device-Manufacturer",
                Build.MANUFACTURER
            )

            crashlytics.setCustomKey(
                "X-LH-Device-Model",
                Build.MODEL
            )

            // Contexto adicional específico del error
            crashlytics.setCustomKey("user", AppGlobalData.userName)
            crashlytics.setUserId(AppGlobalData.userName)

            // Caller context is applied after the fixed keys, so a context entry with the same
            // name, such as "user", replaces the value set above.
            context.forEach { (key, value) ->
                crashlytics.setCustomKey(key, value)
            }

            // Called last so the report carries every key set above; Crashlytics records it as a
            // non-fatal exception, not a crash.
            crashlytics.recordException(throwable)
        } catch (throwable: Throwable) {
            // Solo se registra el error y el proceso continúa
            Log.e("CrashReporter", "Error al tratar de enviar el reporte crash a Firebase", throwable)
        }
    }
}
