/*
 * Sends each finished HTTP measurement to Elasticsearch without blocking the caller. onHttpMetric
 * launches a coroutine in the injected scope, packs the arguments and the fixed deviceId into an
 * HttpMetricMessage, and hands it to the client. Any failure while building or sending the message
 * is caught inside the coroutine. It is logged through a source derived from the supplied logger
 * and never reaches the caller.
 */
package com.ixlatix.sincap.services.metrics.http.observers

import com.ixlatix.sincap.services.httpservices.elasticsearch.IElasticSearchClient
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.observers.es.dtos.HttpMetricMessage
import java.time.Duration
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HttpMeasureExecutionHttpObserver(
    private val deviceId: String,
    private val coroutineScope: CoroutineScope,
    private val elasticSearchClient: IElasticSearchClient
) : IHttpMeasureExecutionObserver {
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
        coroutineScope.launch {
            try {
                // This is read inside the coroutine, so it is the id of the thread running the
                // launched block, not the thread that called onHttpMetric.
                val threadId = Thread.currentThread().id
                // The message carries startTime and elapsedTime, and endTime is not passed on.
                val metricMessage = HttpMetricMessage.from(
                    deviceId,
                    correlationId,
                    executionId,
                    logSource,
                    operation,
                    threadId,
                    "",
                    startTime,
                    elapsedTime,
                    error,
                    resultCode,
                    requestSizeInBytes,
                    responseSizeInBytes,
                    totalAttempts,
                    url,
                    httpMethod
                )

                this@HttpMeasureExecutionHttpObserver.elasticSearchClient.sendHttpOperationMetric(
                    metricMessage
                )
            } catch (ex: Throwable) {
                logger.createLogSource("MeasureExecutionHttpObserver")
                    .error("Error al tratar de enviar metrica de HTTP a ES ", ex)
            }
        }
    }
}
