/*
 * Times one pass through an HTTP measuring chain and reports its outcome to every observer in the
 * list. intercept records a start time, then hands the call to the next link through
 * chain.proceed. On success it reads the result code, sizes, attempts, url and method from the
 * returned IHttpCallBack. On any Throwable it takes them from an HttpException, or falls back to
 * zeros and the requested url and method, and rethrows after notifying. Both paths compute the end
 * time and elapsed duration and call the observers with the same fields, where error is null only
 * on success.
 */
package com.ixlatix.sincap.services.metrics.http

import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.observers.IHttpMeasureExecutionObserver
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext
import com.ixlatix.sincap.utils.zoneddatetimeprovider.ZonedDateTimeUtils
import java.time.Duration
import java.time.ZonedDateTime

class HttpObserverNotificationInterceptor(
    private val observers: List<IHttpMeasureExecutionObserver>
) : IMeasureHttpInterceptor {

    /**
     * Runtime simple class name, used to name the child log source created for each call.
     */
    private val logSourceName : String = this::class.java.simpleName

    override suspend fun <T> intercept(
        chain: IMeasureHttpChain,
        operation: String,
        url: String,
        httpMethod: String,
        logSource: ILogSource,
        traceContext: IHttpTraceContext,
        callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>
    ): IHttpCallBack<T> {

        // The child log source is what later links and observers receive as logger, while the
        // observers' logSource string is still taken from the caller's source.
        val logKitLocal = logSource.createLogSource(logSourceName)

        // Taken before proceed, so the measured time includes every later interceptor and the
        // final callback.
        val startTime = ZonedDateTimeUtils.nowNetCompatible()

        // Declared without values and assigned only inside the try; the catch always rethrows, so
        // Kotlin can prove they are set when the code after the try runs.
        val result: IHttpCallBack<T>
        val resultCode: Int
        val totalAttempts: Int
        val responseSizeInBytes: Long
        val requestSizeInBytes: Long
        val resultUrl: String
        val resultHttpMethod: String

        try {
            // El siguiente eslabón en la chain puede ser otro interceptor
            // o directamente el callback final si no hay más.
            result = chain.proceed(operation, url, httpMethod, logKitLocal, traceContext, callback)

            resultCode = result.resultCode
            totalAttempts = result.totalAttempts
            responseSizeInBytes = result.responseSizeInBytes
            requestSizeInBytes = result.requestSizeInBytes
            resultUrl = result.url
            resultHttpMethod = result.httpMethod

        } catch (e: Throwable) {
            // Si algo falla, capturamos el error.
            val errorResultCode = if (e is HttpException) e.httpCode else 0
            // Any failure that is not an HttpException is reported with code 0, 0 attempts and 0
            // bytes. For example, an IllegalStateException thrown by the callback gives resultCode
            // 0, totalAttempts 0 and both sizes 0L.
            val errorTotalAttempts = if (e is HttpException) e.totalAttempts else 0
            val errorResponseSizeInBytes = if (e is HttpException) e.responseSizeInBytes else 0L
            val errorRequestSizeInBytes = if (e is HttpException) e.requestSizeInBytes else 0L
            // Only an HttpException supplies its own url and method; otherwise the values passed
            // into intercept are reported.
            val errorUrl = if (e is HttpException) e.url else url
            val errorHttpMethod = if (e is HttpException) e.httpMethod else httpMethod

            // End time is read before the observers run, so their own work is not counted in
            // elapsedTime.
            val endTime = ZonedDateTimeUtils.nowNetCompatible()
            val elapsedTime = Duration.between(startTime, endTime)

            notifyHttpMetricObservers(
                resultCode = errorResultCode,
                requestSizeInBytes = errorRequestSizeInBytes,
                responseSizeInBytes = errorResponseSizeInBytes,
                totalAttempts = errorTotalAttempts,
                url = errorUrl,
                httpMethod = errorHttpMethod,
                logSource = logSource.source,
                operation = operation,
                correlationId = traceContext.correlationId,
                executionId = traceContext.executionId,
                startTime = startTime,
                endTime = endTime,
                elapsedTime = elapsedTime,
                error = e,
                logger = logKitLocal,
            )
            // Re-lanzamos la excepción para que el resto de la cadena y el bloque de llamada la reciban.
            throw e
        }

        val endTime = ZonedDateTimeUtils.nowNetCompatible()
        val elapsedTime = Duration.between(startTime, endTime)

        // Success path: the same fields come from the callback result, with error set to null.
        notifyHttpMetricObservers(
            resultCode = resultCode,
            requestSizeInBytes = requestSizeInBytes,
            responseSizeInBytes = responseSizeInBytes,
            totalAttempts = totalAttempts,
            url = resultUrl,
            httpMethod = resultHttpMethod,
            logSource = logSource.source,
            operation = operation,
            correlationId = traceContext.correlationId,
            executionId = traceContext.executionId,
            startTime = startTime,
            endTime = endTime,
            elapsedTime = elapsedTime,
            error = null,
            logger = logKitLocal,
        )

        // Para cumplir con el contrato de la chain, devolvemos el resultado.
        return result
    }

    /**
     * Calls each observer in list order with the arguments unchanged; an exception from one
     * observer stops the rest and leaves this method.
     */
    private fun notifyHttpMetricObservers(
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
        // Notifica a todos los observadores registrados que se ha completado una operación.
        observers.forEach { observer ->
            observer.onHttpMetric(
                resultCode,
                requestSizeInBytes,
                responseSizeInBytes,
                totalAttempts,
                url,
                httpMethod,
                logSource,
                operation,
                correlationId,
                executionId,
                startTime,
                endTime,
                elapsedTime,
                error,
                logger
            )
        }
    }
}
