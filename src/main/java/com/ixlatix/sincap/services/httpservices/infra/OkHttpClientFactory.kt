/*
 * Builds HTTP clients for the app from one lazily created base client that sets the timeouts and
 * stamps client headers on every request. Each getHttpClient call derives a new client from that
 * base and appends a logging interceptor tied to the caller's log source. Because application
 * interceptors run in the order they are added, headers are already set when logging sees the
 * request. One instance is shared through getInstance and reports itself loaded at once.
 */
package com.ixlatix.sincap.services.httpservices.infra

import android.os.Build
import com.ixlatix.sincap.BuildConfig
import com.ixlatix.sincap.services.httpservices.HeadersConst
import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer

/**
 * Hands out OkHttp clients with the timeouts from BuildConfig, the X-LH-* client headers and
 * request logging through the caller's log source. All clients share one connection pool.
 */
class OkHttpClientFactory private constructor() : IOkHttpClientFactory {
    /**
     * Evaluates to OkHttpClientFactory, the child log source name every client's logger is created
     * under.
     */
    private val logSourceName = this::class.java.simpleName

    /**
     * Nothing is restored, so the factory counts as loaded as soon as it exists.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    private val baseClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(BuildConfig.HttpConnectTimeoutInSeconds, TimeUnit.SECONDS)
            .readTimeout(BuildConfig.HttpReadTimeoutInSeconds, TimeUnit.SECONDS)
            .writeTimeout(BuildConfig.HttpWriteTimeoutInSeconds, TimeUnit.SECONDS)
            .addInterceptor(ClientHeadersInterceptor())
            .build()
    }

    /**
     * maxCharsPerLine above 0 cuts every logged line (and the bodies read for logging) to that
     * many characters.
     */
    override fun getHttpClient(logSource: ILogSource, maxCharsPerLine: Int): OkHttpClient =
        baseClient.newBuilder()
            .addInterceptor(HttpLogInterceptor(logSource.createLogSource(logSourceName), maxCharsPerLine))
            .build()

    /**
     * header() replaces any value the caller already set under the same name. Nullable Build
     * fields fall back to an empty string.
     */
    private class ClientHeadersInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
            chain.request().newBuilder()
                .header(HeadersConst.ClientType, HeadersConst.ClientTypeValue)
                .header(HeadersConst.AndroidDeviceManufacturer, Build.MANUFACTURER ?: "")
                .header(HeadersConst.AndroidDeviceModel, Build.MODEL ?: "")
                .header(HeadersConst.ClientOS, HeadersConst.ClientOSValue)
                .header(HeadersConst.ClientOSVersion, Build.VERSION.SDK_INT.toString())
                .header(HeadersConst.AndroidReleaseVersion, Build.VERSION.RELEASE ?: "")
                .header(HeadersConst.AppId, BuildConfig.APPLICATION_ID)
                .header(HeadersConst.AppVersion, BuildConfig.VERSION_NAME)
                .build()
        )
    }

    /**
     * Logs each request and response at debug level. While BuildConfig.redactHttpData is true the
     * Authorization value and the bodies are left out.
     */
    private class HttpLogInterceptor(
        private val logger: ILogSource,
        private val maxCharsPerLine: Int
    ) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            log("--> ${request.method} ${request.url}")
            request.headers.forEach { (name, value) ->
                val redacted = BuildConfig.redactHttpData && name.equals(HeadersConst.Authorization, true)
                log("$name: ${if (redacted) "██" else value}")
            }
            val requestBody = request.body
            // Bodies that can be read only once are skipped, because writing one into the buffer
            // would consume it before it is sent. The read is capped in bytes by limit: with
            // maxCharsPerLine 200 and a 5000-byte body, 200 bytes are read.
            if (!BuildConfig.redactHttpData && requestBody != null && !requestBody.isOneShot()) {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                log(buffer.readUtf8(limit(buffer.size)))
            }
            // Timing starts after the request is logged, so tookMs covers only the rest of the
            // chain and the network.
            val start = System.nanoTime()
            val response = try {
                chain.proceed(request)
            } catch (e: IOException) {
                log("<-- HTTP FAILED ${request.method} ${request.url}: $e")
                throw e
            }
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
            log("<-- ${response.code} ${response.message} ${request.method} ${request.url} (${tookMs}ms)")
            if (!BuildConfig.redactHttpData) {
                // peekBody copies up to the limit without consuming the body, so the caller still
                // reads it in full. With maxCharsPerLine 0 the limit is Long.MAX_VALUE and the
                // whole body is buffered for the log.
                log(response.peekBody(limit(Long.MAX_VALUE)).string())
            }
            return response
        }

        /**
         * With maxCharsPerLine 0 or less there is no cap; with 120, limit(5000) gives 120 and
         * limit(80) gives 80.
         */
        private fun limit(size: Long): Long =
            if (maxCharsPerLine > 0) minOf(size, maxCharsPerLine.toLong()) else size

        private fun log(message: String) {
            logger.debug(if (maxCharsPerLine > 0) message.take(maxCharsPerLine) else message)
        }
    }

    companion object {
        @Volatile
        private var instance: OkHttpClientFactory? = null

        /**
         * Double-checked creation, so all callers share one factory and therefore one base client.
         */
        fun getInstance(): OkHttpClientFactory {
            return instance ?: synchronized(this) {
                instance ?: OkHttpClientFactory().also { instance = it }
            }
        }
    }
}
