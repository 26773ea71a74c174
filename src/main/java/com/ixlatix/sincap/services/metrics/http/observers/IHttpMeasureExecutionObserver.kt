/*
 * Contract for receivers of one finished HTTP measurement. Each call delivers the result, payload
 * sizes, attempts, request identity, ids, timing and an optional error, plus a logger to derive
 * sources from.
 */
package com.ixlatix.sincap.services.metrics.http.observers

import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.time.Duration
import java.time.ZonedDateTime

interface IHttpMeasureExecutionObserver {
    fun onHttpMetric(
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
    )
}
