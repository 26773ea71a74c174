/*
 * Receives the start and the end of a measured operation. Both calls carry the correlation and
 * execution ids, so an implementation can match an end to its start by them.
 */
package com.ixlatix.sincap.services.metrics.measures.observers

import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.time.Duration
import java.time.ZonedDateTime

interface IMeasureExecutionObserver {


    fun onStart(
        logSourceName: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        logger: ILogSource
    )

    /**
     * A null error here is what ExtractDataUtils reports as "Success".
     */
    fun onEnd(
        logSourceName: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        endTime: ZonedDateTime,
        elapsedTime: Duration,
        error: Throwable?,
        metrics: Map<String, Long>,
        attributes: Map<String, String>,
        logger: ILogSource
    )

}
