/*
 * Holds the metric record for one HTTP call and flattens it into a string-keyed map. Call sites
 * build it through the companion factory from raw call data and an optional Throwable. The factory
 * turns that Throwable into error fields with ExtractDataUtils and takes the user name from
 * AppGlobalData. toMap then emits every property under its own name.
 */
package com.ixlatix.sincap.services.metrics.measures.observers.es.dtos

import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.services.metrics.measures.common.ExtractDataUtils
import java.time.Duration
import java.time.ZonedDateTime

/**
 * errorMessage and errorStackTrace are null whenever the factory gets no Throwable, and
 * errorMessage can also be null when the Throwable has no message.
 */
data class HttpMetricMessage(
    val executionId: String,
    val correlationId: String,
    val deviceId: String,
    val userName: String,

    val appVersion: String = "26.01.27.1152",

    val logSource: String,
    val operation: String,
    val threadId: Long,
    val processId: String,
    val timestamp: ZonedDateTime,
    val elapsedTimeMs: Long,
    val classification: String,
    val errorCode: Int?,
    val errorSubCode: Int?,
    val errorMessage: String?,
    val errorStackTrace: String?,

    // Generic HTTP-specific fields
    val resultCode: Int,
    val requestSizeInBytes: Long,
    val responseSizeInBytes: Long,
    val totalAttempts: Int,
    val url: String,
    val httpMethod: String
) {
    /**
     * Each key string repeats a property name by hand, so a renamed property needs its key changed
     * too. Null values stay as entries rather than being dropped, and timestamp goes in as the
     * ZonedDateTime object, not a formatted string.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "executionId" to executionId,
        "correlationId" to correlationId,
        "deviceId" to deviceId,
        "userName" to userName,
        "appVersion" to appVersion,
        "logSource" to logSource,
        "operation" to operation,
        "threadId" to threadId,
        "processId" to processId,
        "timestamp" to timestamp,
        "elapsedTimeMs" to elapsedTimeMs,
        "classification" to classification,
        "errorCode" to errorCode,
        "errorSubCode" to errorSubCode,
        "errorMessage" to errorMessage,
        "errorStackTrace" to errorStackTrace,
        "resultCode" to resultCode,
        "requestSizeInBytes" to requestSizeInBytes,
        "responseSizeInBytes" to responseSizeInBytes,
        "totalAttempts" to totalAttempts,
        "url" to url,
        "httpMethod" to httpMethod
    )

    companion object {
        // The first three parameters are all Strings in a different order from the constructor, so
        // positional calls that swap them still compile; named arguments avoid this. error
        // defaults to null, so a successful call can leave it out.
        fun from(
            deviceId: String,
            correlationId: String,
            executionId: String,
            logSource: String,
            operation: String,
            threadId: Long,
            processId: String,
            timestamp: ZonedDateTime,
            elapsedTime: Duration,
            error: Throwable? = null,
            resultCode: Int,
            requestSizeInBytes: Long,
            responseSizeInBytes: Long,
            totalAttempts: Int,
            url: String,
            httpMethod: String
        ) = with(ExtractDataUtils.getCodeSubCodeMessage(error)) {
            // The receiver here is the result for error. Its first goes to errorCode, its second
            // to errorSubCode and its third to classification. userName is read from
            // AppGlobalData at build time, and appVersion always keeps its default. toMillis
            // truncates, so a Duration of 2,500,000 ns gives 2.
            HttpMetricMessage(
                executionId = executionId,
                correlationId = correlationId,
                deviceId = deviceId,
                userName = AppGlobalData.userName,
                logSource = logSource,
                operation = operation,
                threadId = threadId,
                processId = processId,
                timestamp = timestamp,
                elapsedTimeMs = elapsedTime.toMillis(),
                classification = third,
                errorCode = first,
                errorSubCode = second,
                errorMessage = error?.message,
                errorStackTrace = error?.stackTraceToString(),
                resultCode = resultCode,
                requestSizeInBytes = requestSizeInBytes,
                responseSizeInBytes = responseSizeInBytes,
                totalAttempts = totalAttempts,
                url = url,
                httpMethod = httpMethod
            )
        }
    }
}
