/*
 * Sends one record per finished operation to Elasticsearch. onStart does nothing. onEnd packs the
 * end-of-run data, together with this device's id, into a MetricOperationMessage and hands it to
 * the client inside a coroutine on the injected scope. Failures while building or sending the
 * record are logged and never reach the caller.
 */
package com.ixlatix.sincap.services.metrics.measures.observers.es

import com.ixlatix.sincap.services.httpservices.elasticsearch.IElasticSearchClient
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.observers.IMeasureExecutionObserver
import com.ixlatix.sincap.services.metrics.measures.observers.es.dtos.MetricOperationMessage
import java.time.Duration
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MeasureExecutionHttpObserver(
    private val deviceId: String,
    private val coroutineScope: CoroutineScope,
    private val elasticSearchClient: IElasticSearchClient
) : IMeasureExecutionObserver {


    override fun onStart(
        logSourceName: String,
        operation: String,
        correlationId: String,
        executionId: String,
        startTime: ZonedDateTime,
        logger: ILogSource
    ) {
        //No se envia nada al inicio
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
        // The thread id is read before launch because the coroutine may run on another thread of
        // the scope's dispatcher, and the record should name the thread that called onEnd.
        val threadId = Thread.currentThread().id
        // onEnd returns at once without waiting for the network call. Whether the send runs
        // depends on the scope; for example, if the scope is already cancelled, nothing is sent.
        coroutineScope.launch {
            try {
                // The message is built inside the try so that an exception while building it is
                // caught and logged the same way as a failed send.
                val message = MetricOperationMessage.from(
                    deviceId,
                    correlationId,
                    executionId,
                    logSourceName,
                    operation,
                    threadId,
                    "",
                    startTime,
                    elapsedTime,
                    error,
                    metrics,
                    attributes
                )
                elasticSearchClient.sendOperationMetric(message)
            } catch (e: Throwable) {
                // The error is logged under a child log source named after this class and is not
                // rethrown, so a failed send stays inside this coroutine.
                logger.createLogSource("MeasureExecutionHttpObserver")
                    .error("Error al tratar de enviar metrica END a ES ", e)
            }
        }
    }

}
