package com.ixlatix.sincap.services.log.valueobjects

import java.time.ZonedDateTime

/**
 * Structured log message data class.
 */
data class LogMessage(

    // Hierarchical context
    val executionId: String,
    val correlationId: String,
    val deviceId: String,
    val userName: String,

    // Execution and environment metadata
    val appVersion: String = "26.01.27.1152",
    val timestamp: ZonedDateTime = ZonedDateTime.now(),

    // Message metadata
    val logLevel: LogLevel,
    val message: String,
    val threadId: Long,
    val processId: String,

    // Specifics according to the template in which this is used
    val logSource: String,

    // Exception details (when available)
    val errorCode: Int?,
    val errorSubCode: Int?,
    val errorMessage: String?,
    val errorStackTrace: String?
) {

    /**
     * Converts LogMessage to a Map<String, Any?>.
     */
    fun toMap(): Map<String, Any?> {
        // Keys equal the property names. timestamp and logLevel stay as ZonedDateTime and enum
        // values, not strings. Null error fields are kept as null entries rather than omitted, so
        // the key set is always the same 15 entries.
        return mapOf(
            // Hierarchical context
            "executionId" to executionId,
            "correlationId" to correlationId,
            "deviceId" to deviceId,
            "userName" to userName,

            // Execution and environment metadata
            "appVersion" to appVersion,
            "timestamp" to timestamp,

            // Message metadata
            "logLevel" to logLevel,
            "message" to message,
            "threadId" to threadId,
            "processId" to processId,

            // Specifics according to the template in which this is used
            "logSource" to logSource,

            // Exception details
            "errorCode" to errorCode,
            "errorSubCode" to errorSubCode,
            "errorMessage" to errorMessage,
            "errorStackTrace" to errorStackTrace
        )
    }
}
