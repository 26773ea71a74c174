package com.ixlatix.sincap.services.metrics.http

import com.google.firebase.perf.FirebasePerformance
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.tracecontext.HttpFirebaseTraceListener
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext
import java.io.IOException
import java.net.URL

/**
 * Interceptor for measuring HTTP requests using Firebase Performance Monitoring.
 *
 * This class implements [IMeasureHttpInterceptor] and adds Firebase-specific metrics to HTTP requests.
 * It creates a Firebase HTTP metric for the request, adds a Firebase trace listener to the trace context,
 * and puts Firebase-specific attributes in the trace context.
 *
 * @constructor Creates a new FirebaseHttpMeasureInterceptor instance.
 */
class FirebaseHttpMeasureInterceptor : IMeasureHttpInterceptor {
	private val logSourceName = this::class.java.simpleName

	/**
	 * Intercepts an HTTP request to add Firebase performance monitoring.
	 *
	 * @param chain The chain of interceptors to proceed with.
	 * @param operation Unique code identifying the operation being performed.
	 * @param url The target of the request, can be a URL or a logical operation name.
	 * @param httpMethod The HTTP method of the request (GET, POST, PUT, PATCH, DELETE).
	 * @param logSource The source of the log, providing context about the method or class making the request.
	 * @param traceContext The trace context for the request.
	 * @param callback Lambda function that performs the actual HTTP request.
	 * @return An [IHttpCallBack] containing the response or error information, enhanced with Firebase metrics.
	 */
	override suspend fun <T> intercept(
		chain: IMeasureHttpChain,
		operation: String,
		url: String,
		httpMethod: String,
		logSource: ILogSource,
		traceContext: IHttpTraceContext,
		callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>
	): IHttpCallBack<T> {
		// This container only feeds this class's debug lines. The chain still receives the
		// caller's logSource.
		val logSourceContainer = logSource.createLogSource(logSourceName)
		val normalizedMethod = httpMethod.uppercase()

		// Create and configure Firebase HTTP metric
		val sanitizedUrl = sanitizeUrl(url)
		logSourceContainer.debug("Creating Firebase HTTP metric with URL: $sanitizedUrl, method: $normalizedMethod")

		val metric = FirebasePerformance.getInstance().newHttpMetric(sanitizedUrl, normalizedMethod)

		// Start the metric and add trace listeners
		val firebaseTraceListener = HttpFirebaseTraceListener(metric)
		traceContext.addListener(firebaseTraceListener)

		// Add Firebase-specific attributes
		traceContext.putAttribute("correlationId", traceContext.correlationId)
		traceContext.putAttribute("executionId", traceContext.executionId)
		traceContext.putAttribute("operation", operation)

		// Started only after the listener and attributes are in place. The finally block stops it
		// on success and on every exception.
		metric.start()

		try {
			// Downstream interceptors get the original url but the uppercased method.
			val result = chain.proceed(
				operation,
				url,
				normalizedMethod,
				logSource,
				traceContext,
				callback
			)

			// Update trace context values
			traceContext.setRequestPayloadSize(result.requestSizeInBytes)
			traceContext.setResponsePayloadSize(result.responseSizeInBytes)
			traceContext.setHttpResponseCode(result.resultCode)
			// The URL and method attributes come from the result, which may differ from the inputs
			// given here.
			traceContext.putAttribute("totalAttempts", result.totalAttempts.toString())
			traceContext.putAttribute("url", result.url)
			traceContext.putAttribute("httpMethod", result.httpMethod)

			return result
		} catch (httpWithErrorCodeException: HttpWithErrorCodeException) {
			traceContext.setHttpResponseCode(httpWithErrorCodeException.httpCode)
			metric.putAttribute("error", "true")
			metric.putAttribute("errorMessage", httpWithErrorCodeException.message ?: "Unknown error")
			throw httpWithErrorCodeException
		} catch (httpException: HttpException) {
			traceContext.setHttpResponseCode(httpException.httpCode)
			metric.putAttribute("error", "true")
			metric.putAttribute("errorMessage", httpException.message ?: "Unknown error")
			throw httpException
		} catch (throwable: Throwable) {
			metric.putAttribute("error", "true")
			metric.putAttribute("errorMessage", throwable.message ?: "Unknown error")
			// Only I/O failures are given a response code (500). Other throwables leave the code
			// unset.
			if (throwable is IOException) {
				traceContext.setHttpResponseCode(500)
			}
			// Rethrown unchanged, so callers see the original exception type.
			throw throwable
		} finally {
			// Stop the metric and remove trace listeners
			traceContext.removeListener(firebaseTraceListener)
			// Runs on every exit path, so the listener never outlives this request.
			metric.stop()
			logSourceContainer.debug("Completed Firebase HTTP metric for operation: $operation")
		}
	}

	/**
	 * Sanitiza una URL para Firebase.
	 * - Elimina los parámetros de consulta y fragmentos
	 *
	 * @param url La URL a sanitizar
	 * @return La URL sanitizada
	 */
	private fun sanitizeUrl(url: String): String {
		// Desglosa la URL para extraer solo las partes válidas
		try {
			// Usamos URL nativo de Java para desglosar sin validación estricta
			val parsedUrl = URL(url)

			// Construir URL segura manualmente
			return "${parsedUrl.protocol}://${parsedUrl.host}${parsedUrl.path}"
		} catch (e: Exception) {
			// Si hay problemas, simplemente devolvemos la URL original
			return url
		}
	}
}
