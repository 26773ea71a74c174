/*
 * Declares suspending calls that ship a whole list of log messages, one HTTP metric or one
 * operation metric, so callers must invoke them from a coroutine or another suspend function.
 */
package com.ixlatix.sincap.services.httpservices.elasticsearch

import com.ixlatix.sincap.services.log.valueobjects.LogMessage
import com.ixlatix.sincap.services.metrics.measures.observers.es.dtos.HttpMetricMessage
import com.ixlatix.sincap.services.metrics.measures.observers.es.dtos.MetricOperationMessage

interface IElasticSearchClient {
    suspend fun sendLogMessages(logMessages: List<LogMessage>)
    suspend fun sendHttpOperationMetric(httpMetricMessage: HttpMetricMessage)
    suspend fun sendOperationMetric(metricOperationMessage: MetricOperationMessage)
}
