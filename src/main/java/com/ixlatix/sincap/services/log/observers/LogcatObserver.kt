package com.ixlatix.sincap.services.log.observers

import android.util.Log
import com.ixlatix.sincap.services.log.ILogObserver

/**
 * Android Logcat implementation.
 * Private constructor enforces singleton usage via getInstance().
 * Messages are truncated to 100KB if exceeding that size (with [TRUNCATED] marker).
 */
class LogcatObserver private constructor() : ILogObserver {

    companion object {
        @Volatile
        private var instance: LogcatObserver? = null

        fun getInstance(): LogcatObserver =
            instance ?: synchronized(this) {
                instance ?: LogcatObserver().also { instance = it }
            }
    }

    private val tag = "SINCAP"

    override suspend fun debug(message: String, logSource: String, correlationId: String) {
        Log.d(tag, "[$logSource][$correlationId] $message")
    }

    override suspend fun verbose(message: String, logSource: String, correlationId: String) {
        Log.v(tag, "[$logSource][$correlationId] $message")
    }

    override suspend fun information(message: String, logSource: String, correlationId: String) {
        // Unlike the Logback observer, truncation here is not gated by a build flag.
        val maxBytes = 100_000  // 100KB limit
        val messageBytes = message.toByteArray(Charsets.UTF_8)  // Byte-aware handling

        val truncatedMessage = if (messageBytes.size > maxBytes) {
            // Truncate at byte boundary and decode as string
            val truncatedBytes = messageBytes.copyOf(maxBytes)
            // A cut multi-byte character decodes to a 3-byte replacement character, pushing the
            // re-encoded size past the limit. The check below drops it.
            var truncated = String(truncatedBytes, Charsets.UTF_8)

            // Remove partial UTF-8 character at end if needed
            val checkBytes = truncated.toByteArray(Charsets.UTF_8)
            if (checkBytes.size > maxBytes) {
                truncated = truncated.dropLast(1)
            }
            "$truncated [TRUNCATED]"
        } else {
            message
        }

        Log.i(tag, "[$logSource][$correlationId] $truncatedMessage")
    }

    override suspend fun warning(message: String, logSource: String, correlationId: String) {
        Log.w(tag, "[$logSource][$correlationId] $message")
    }

    override suspend fun error(
        message: String,
        exception: Throwable?,
        logSource: String,
        correlationId: String
    ) {
        // A non-null exception has its stack trace appended by Log.e. Null logs the message alone.
        Log.e(tag, "[$logSource][$correlationId] $message", exception)
    }
}
