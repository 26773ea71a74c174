/*
 * Receives one suspend call per log level with the message, its source and a correlation id; only
 * error adds an optional throwable, null by default. Callers must invoke these from a coroutine,
 * which lets implementations suspend on slow output.
 */
package com.ixlatix.sincap.services.log

/**
 * Observador principal de los eventos Log
 */
interface ILogObserver {
    suspend fun debug(
        message: String,
        logSource: String,
        correlationId: String
    )
    suspend fun error(
        message: String,
        exception: Throwable? = null,
        logSource: String,
        correlationId: String
    )
    suspend fun information(
        message: String,
        logSource: String,
        correlationId: String
    )
    suspend fun verbose(
        message: String,
        logSource: String,
        correlationId: String
    )
    suspend fun warning(
        message: String,
        logSource: String,
        correlationId: String
    )
}
