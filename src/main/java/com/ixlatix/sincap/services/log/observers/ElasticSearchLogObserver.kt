/*
 * Buffers log entries in memory and ships them in batches to an Elasticsearch client, implementing
 * the app's log observer contract. Each level method builds a source container and a LogMessage,
 * then hands it to addLogMessage, which appends it under the mutex on coroutineScope. A flush is
 * triggered either by the periodic loop started in init or by the buffer reaching batchSize.
 * flushLogs runs on flushScope, takes a snapshot of the buffer under the same mutex, clears it,
 * and sends the snapshot outside the lock. Instances come only from getInstance, which keeps a
 * single process-wide instance.
 */
package com.ixlatix.sincap.services.log.observers

import android.util.Log
import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.services.httpservices.elasticsearch.IElasticSearchClient
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.ILogObserver
import com.ixlatix.sincap.services.log.valueobjects.LogLevel
import com.ixlatix.sincap.services.log.valueobjects.LogMessage
import com.ixlatix.sincap.services.log.valueobjects.LogSourceContainer
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The constructor is private, so getInstance is the only way to build one, and the init block
 * starts its timer exactly once per instance.
 */
class ElasticSearchLogObserver private constructor(
    private val elasticSearchClient: IElasticSearchClient,
    private val coroutineScope: CoroutineScope,
    private val flushScope: CoroutineScope,
    private val deviceId: String,
    private val flushIntervalMs: Long,
    private val batchSize: Int
) : ILogObserver {
    private val logPrefix = "[ElasticSearchLogObserver]"

    /**
     * Shared between the append coroutines and the flush coroutines, and touched only while
     * holding mutex.
     */
    private val logBuffer = mutableListOf<LogMessage>()
    private val mutex = Mutex()

    init {
        // The loop runs until coroutineScope is cancelled, so flushes keep firing every
        // flushIntervalMs (10 seconds by default) even when the buffer is empty.
        coroutineScope.launch {
            while (isActive) {
                delay(flushIntervalMs)
                Log.v(logPrefix, "Flush interval reached, flushing logs")
                flushLogs()
            }
        }
    }

    /**
     * Each level method differs only in the LogLevel it passes. Only error carries an exception
     * into the code, sub-code and stack trace fields.
     */
    override suspend fun debug(message: String, logSource: String, correlationId: String) {
        val defaultSourceObject = getDefaultContainer(logSource, correlationId)
        addLogMessage(createLogMessage(message, LogLevel.DEBUG, defaultSourceObject, null))
    }

    override suspend fun verbose(message: String, logSource: String, correlationId: String) {
        val defaultSourceObject = getDefaultContainer(logSource, correlationId)
        addLogMessage(createLogMessage(message, LogLevel.VERBOSE, defaultSourceObject, null))
    }

    override suspend fun information(message: String, logSource: String, correlationId: String) {
        val defaultSourceObject = getDefaultContainer(logSource, correlationId)
        addLogMessage(createLogMessage(message, LogLevel.INFORMATION, defaultSourceObject, null))
    }

    override suspend fun warning(message: String, logSource: String, correlationId: String) {
        val defaultSourceObject = getDefaultContainer(logSource, correlationId)
        addLogMessage(createLogMessage(message, LogLevel.WARNING, defaultSourceObject, null))
    }

    override suspend fun error(
        message: String,
        exception: Throwable?,
        logSource: String,
        correlationId: String
    ) {
        val defaultSourceObject = getDefaultContainer(logSource, correlationId)
        addLogMessage(createLogMessage(message, LogLevel.ERROR, defaultSourceObject, exception))
    }

    private fun addLogMessage(logMessage: LogMessage) {
        // Returns at once. The append happens later on coroutineScope, so messages from separate
        // calls may not land in the buffer in call order.
        coroutineScope.launch {
            mutex.withLock {
                logBuffer.add(logMessage)
                if (logBuffer.size >= batchSize) {
                    Log.v(logPrefix, "LogBuffer overflow batchSize, calling flush")
                    // This is safe under the lock because flushLogs only launches a coroutine.
                    // That coroutine waits for this block to release the mutex, then copies
                    // everything, including this message. With batchSize 200, the 200th append
                    // triggers it.
                    flushLogs()
                }
            }
        }
    }

    private fun flushLogs() {
        flushScope.launch {
            val logsToSend = mutex.withLock {
                // An empty buffer sends nothing. This is the usual case when a timer tick and a
                // size-triggered flush both run and the first one has already drained the buffer.
                if (logBuffer.isEmpty()) return@launch
                val copy = logBuffer.toList() // copia rápida antes de vaciar el buffer
                logBuffer.clear()
                copy
            }

            // The send happens outside the lock, so new messages can be buffered while it runs.
            // Because the batch was already cleared from the buffer, a failed send is only written
            // to Logcat.
            try {
                Log.v(logPrefix, "Flushing logs ${logsToSend.size} items")
                elasticSearchClient.sendLogMessages(logsToSend)
            } catch (e: Exception) {
                Log.e("ElasticSearchLogObserver", "Failed to send logs: ${e.message}", e)
            }
        }
    }

    private fun getDefaultContainer(
        logSource: String?,
        correlationId: String?,
        executionId: String? = null
    ): LogSourceContainer {
        // No caller here passes executionId, so every message gets its own random executionId.
        val execId = executionId
            ?: UUID.randomUUID().toString()

        val corrId = correlationId
            ?: UUID.randomUUID().toString()

        // Read on whatever thread runs the level method, before the message is handed off to a
        // coroutine.
        val threadId = Thread.currentThread().id
        val processId = android.os.Process.myPid().toString()
        val source = logSource ?: "NA"

        return LogSourceContainer(
            executionId = execId,
            correlationId = corrId,
            threadId = threadId,
            processId = processId,
            logSource = source
        )
    }

    private fun createLogMessage(
        message: String,
        logLevel: LogLevel,
        logSourceContainer: LogSourceContainer,
        error: Throwable?
    ): LogMessage {
        val (code, subCode) = getCodeSubCode(error)
        return LogMessage(
            executionId = logSourceContainer.executionId,
            correlationId = logSourceContainer.correlationId,
            deviceId = deviceId,
            userName = AppGlobalData.userName,
            logLevel = logLevel,
            message = message,
            threadId = logSourceContainer.threadId,
            processId = logSourceContainer.processId,
            logSource = logSourceContainer.logSource,
            errorCode = code,
            errorSubCode = subCode,
            errorMessage = error?.message,
            errorStackTrace = error?.stackTraceToString()
        )
    }

    /**
     * The first matching branch wins. No error gives (-1, -1). An HttpWithErrorCodeException gives
     * (httpCode, errorCode). An HttpException gives (httpCode, 0), for example (500, 0). Any other
     * Throwable gives (0, 0).
     */
    private fun getCodeSubCode(error: Throwable?): Pair<Int, Int> {
        if (error == null) {
            return Pair(-1, -1)
        } else if (error is HttpWithErrorCodeException) {
            return Pair(error.httpCode, error.errorCode)
        } else if (error is HttpException) {
            return Pair(error.httpCode, 0)
        } else {
            return Pair(0, 0)
        }
    }

    companion object {
        @Volatile
        private var instance: ElasticSearchLogObserver? = null

        fun getInstance(
            elasticSearchClient: IElasticSearchClient,
            coroutineScope: CoroutineScope,
            flushScope: CoroutineScope,
            deviceId: String,
            flushIntervalMs: Long = 10_000L,
            batchSize: Int = 200
        ): ElasticSearchLogObserver {
            // Double-checked locking on the @Volatile field. After the first call, all arguments
            // passed to later calls are ignored and the first instance is returned.
            return instance ?: synchronized(this) {
                instance ?: ElasticSearchLogObserver(
                    elasticSearchClient,
                    coroutineScope,
                    flushScope,
                    deviceId,
                    flushIntervalMs,
                    batchSize
                ).also { instance = it }
            }
        }
    }
}
