/*
 * Sends log messages and metric records as JSON documents over HTTP, one POST per document. Each
 * public method turns its input into a map, and send converts that map with toJsonValue, posts it
 * and waits for the outcome. The single instance, its lazily built client and the scope given at
 * first creation are shared by every caller.
 */
package com.ixlatix.sincap.services.httpservices.elasticsearch

import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.services.log.valueobjects.LogMessage
import com.ixlatix.sincap.services.metrics.measures.observers.es.dtos.HttpMetricMessage
import com.ixlatix.sincap.services.metrics.measures.observers.es.dtos.MetricOperationMessage
import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Posts each message's toMap() as one JSON document to BuildConfig.ElasticSearchUrl, on the given
 * scope. While that address is empty nothing is sent. Failures are thrown to the caller.
 * A plain OkHttp client is used, not the app's logging one, so sending logs does not log again.
 */
class ElasticSearchClient(private val coroutineScope: CoroutineScope) : IElasticSearchClient {

    /**
     * Built on first use by send, so while the address is empty the client is never created.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(BuildConfig.HttpConnectTimeoutInSeconds, TimeUnit.SECONDS)
            .readTimeout(BuildConfig.HttpReadTimeoutInSeconds, TimeUnit.SECONDS)
            .writeTimeout(BuildConfig.HttpWriteTimeoutInSeconds, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Documents go out one at a time in list order. If one throws, the rest of the list is not
     * sent and the error reaches the caller.
     */
    override suspend fun sendLogMessages(logMessages: List<LogMessage>) {
        logMessages.forEach { send(it.toMap()) }
    }

    override suspend fun sendHttpOperationMetric(httpMetricMessage: HttpMetricMessage) {
        send(httpMetricMessage.toMap())
    }

    override suspend fun sendOperationMetric(metricOperationMessage: MetricOperationMessage) {
        send(metricOperationMessage.toMap())
    }

    private suspend fun send(document: Map<String, Any?>) {
        // Read on every call, so an empty address turns each send into a no-op before any
        // conversion or request work.
        val url = BuildConfig.ElasticSearchUrl
        if (url.isEmpty()) return
        // The blocking execute call runs in a coroutine of the shared scope, and await suspends
        // the caller until it finishes, rethrowing any failure.
        coroutineScope.async {
            val body = toJsonValue(document).toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(url).post(body).build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // isSuccessful covers codes 200 to 299, so a 404, for example, ends up here,
                    // and use closes the response first.
                    throw IOException("ElasticSearch respondió ${response.code}")
                }
            }
        }.await()
    }

    /**
     * Dates are written as ISO offset date-times; enums and other values as their text.
     */
    private fun toJsonValue(value: Any?): Any = when (value) {
        // JSONObject.NULL keeps the key in the document with a JSON null. Map keys become text
        // through toString and nested maps are converted recursively. Lists fall to the last
        // branch, so listOf(1, 2) is sent as the string "[1, 2]".
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().also { json ->
            value.forEach { (key, item) -> json.put(key.toString(), toJsonValue(item)) }
        }
        is String, is Number, is Boolean -> value
        is ZonedDateTime -> value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        else -> value.toString()
    }

    companion object {
        @Volatile
        private var instance: ElasticSearchClient? = null

        /**
         * Double-checked creation: the scope passed on the first call is kept, and scopes passed
         * on later calls are ignored.
         */
        fun getInstance(coroutineScope: CoroutineScope): ElasticSearchClient {
            return instance ?: synchronized(this) {
                instance ?: ElasticSearchClient(coroutineScope).also { instance = it }
            }
        }
    }
}
