/*
 * Forwards log lines to Crashlytics breadcrumbs through a single lazily created instance. Debug
 * and verbose calls are dropped. Information is capped at 100,000 UTF-8 bytes, and error appends
 * the top five stack frames.
 */
package com.ixlatix.sincap.services.log.observers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixlatix.sincap.services.log.ILogObserver
import kotlin.text.Charsets

class FirebaseLogObserver private constructor() : ILogObserver {
    companion object {
        @Volatile
        private var instance: FirebaseLogObserver? = null

        fun getInstance(): FirebaseLogObserver {
            return instance ?: synchronized(this) {
                instance ?: FirebaseLogObserver().also { instance = it }
            }
        }
    }

    /**
     * Intentionally empty, so debug and verbose output never reaches Crashlytics.
     */
    override suspend fun debug(message: String, logSource: String, correlationId: String) {
        // no aplica
    }

    override suspend fun verbose(message: String, logSource: String, correlationId: String) {
        // no aplica
    }

    override suspend fun information(message: String, logSource: String, correlationId: String) {
        var cappedMessage = message

        // The limit is measured in encoded bytes, not characters, so a message under 100,000
        // characters can still be truncated if it holds multi-byte text.
        val bytes = message.toByteArray(Charsets.UTF_8)
        if (bytes.size > 100_000) {
            val trimmedBytes = bytes.copyOf(100_000)
            val trimmedString = String(trimmedBytes, Charsets.UTF_8)

            // Corregimos si la string todavía pasa del límite
            val safeString = if (trimmedString.toByteArray(Charsets.UTF_8).size > 100_000) {
                trimmedString.dropLast(1)
            } else trimmedString

            cappedMessage = "$safeString [TRUNCATED]"
        }

        FirebaseCrashlytics.getInstance().log("[$logSource][$correlationId] $cappedMessage")
    }

    override suspend fun warning(message: String, logSource: String, correlationId: String) {
        FirebaseCrashlytics.getInstance().log("[$logSource][$correlationId] $message")
    }

    override suspend fun error(
        message: String,
        exception: Throwable?,
        logSource: String,
        correlationId: String
    ) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Keeps only the top five frames, each formatted as "at class.method(file:line)". A null
        // exception or an empty trace yields null.
        val shortStackTrace = exception?.stackTrace?.take(5)?.joinToString("\n") {
            "    at ${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})"
        }
        val finalMessage = buildString {
            append("[$logSource][$correlationId] $message")
            // When there is no trace, only the prefixed message line is logged.
            if (!shortStackTrace.isNullOrBlank()) {
                append("\nShortStackTrace:\n$shortStackTrace")
            }
        }
        crashlytics.log(finalMessage)
    }
}
