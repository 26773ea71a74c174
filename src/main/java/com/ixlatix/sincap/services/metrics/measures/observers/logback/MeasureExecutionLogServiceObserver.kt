/*
 * Writes a start line and an end line for each measured operation through a child log source named
 * after this observer. onStart logs at information level, tagged START with the correlation and
 * execution ids, the container name, the operation and the formatted start time. onEnd adds the
 * end time and the elapsed milliseconds, and chooses information or error level by whether an
 * error was passed. No state is held between the two calls, so a start line and its end line are
 * matched only by the ids in their text.
 */
package com.ixlatix.sincap.services.metrics.measures.observers.logback

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.observers.IMeasureExecutionObserver
import com.ixlatix.sincap.utils.zoneddatetimeprovider.formatDateTime
import java.time.Duration
import java.time.ZonedDateTime

/**
 * Measure Execution Log Service Observer to record logs regarding
 * action executions.
 * */
class MeasureExecutionLogServiceObserver : IMeasureExecutionObserver {

    override fun onStart(
        logSourceName: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        logger: ILogSource
    ) {
        // A new child source is created on every call rather than kept in a field.
        logger
            .createLogSource("MeasureExecutionLogServiceObserver")
            .information(
                "[START::" + correlationId + " - "
                        + executionId + "] Container " + logSourceName + " Operation " + operation +
                        " started at " + startTime.formatDateTime()
            )
    }

    override fun onEnd(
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
    ) {
        val loggerSource = logger.createLogSource("MeasureExecutionLogServiceObserver")
        // A null error gives the END information line. Any non-null Throwable gives the error line
        // and is passed along so the logger receives the exception too.
        if (error == null) {
            // toMillis truncates, so an elapsed time of 1.9 ms prints as 1 ms.
            loggerSource.information(
                "[END::" + correlationId + " - "
                        + executionId + "] Container " + logSourceName + " Operation " + operation +
                        " started at " + startTime.formatDateTime() +
                        " ended at " + endTime.formatDateTime() +
                        ", elapsed time: " + elapsedTime.toMillis() + " ms"
            )
        } else {
            // The error text repeats the start and end times, so one line is enough to place the
            // failure in time.
            loggerSource.error(
                "[END With Error::" + correlationId + " - "
                        + executionId + "] Container " + logSourceName + " Operation " + operation +
                        " ended with ERROR started at " + startTime.formatDateTime() +
                        " ended at " + endTime.formatDateTime() +
                        ", elapsed time: " + elapsedTime.toMillis() + " ms ", error
            )
        }
    }
}
