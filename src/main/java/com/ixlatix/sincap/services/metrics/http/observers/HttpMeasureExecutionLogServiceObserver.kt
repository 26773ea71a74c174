/*
 * Writes one log line for each finished HTTP measurement. onHttpMetric derives a named log source
 * from the caller's logger, then writes an information entry when error is null and an error entry
 * carrying the Throwable otherwise. Both messages share one layout: correlation and execution ids,
 * container name, operation, formatted start and end times, and elapsed milliseconds. resultCode,
 * payload sizes, attempts, url and httpMethod are not written.
 */
package com.ixlatix.sincap.services.metrics.http.observers

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatDateTime
import java.time.Duration
import java.time.ZonedDateTime

class HttpMeasureExecutionLogServiceObserver : IHttpMeasureExecutionObserver {
    override fun onHttpMetric(
        resultCode: Int,
        requestSizeInBytes: Long,
        responseSizeInBytes: Long,
        totalAttempts: Int,
        url: String,
        httpMethod: String,
        logSource: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        endTime: ZonedDateTime,
        elapsedTime: Duration,
        error: Throwable?,
        logger: ILogSource
    ) {
        // This shadows the logger parameter, so every call below goes through the derived source
        // rather than the caller's logger.
        val logger = logger.createLogSource("MeasureExecutionLogServiceObserver")
        if (error == null) {
            logger.information(
                buildString {
                    append("[END::$correlationId")
                    append(" - ")
                    append(executionId)
                    append("]")
                    append(" Container $logSource")
                    append(" HTTP Operation $operation started at ")
                    append(startTime.formatDateTime())
                    append(" ended at ")
                    append(endTime.formatDateTime())
                    append(", elapsed time: ")
                    // toMillis truncates, so an elapsed time of 1.9 ms is written as 1 ms.
                    append(elapsedTime.toMillis())
                    append(" ms")
                }
            )
        } else {
            logger.error(
                buildString {
                    append("[END With Error::$correlationId")
                    append(" - ")
                    append(executionId)
                    append("]")
                    append(" Container $logSource")
                    append(" HTTP Operation $operation ended with ERROR started at ")
                    append(startTime.formatDateTime())
                    append(" ended at ")
                    append(endTime.formatDateTime())
                    append(", elapsed time: ")
                    append(elapsedTime.toMillis())
                    append(" ms ")
                },
                error
            )
        }
    }
}
