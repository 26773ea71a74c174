package com.ixlatix.sincap.services.metrics.http

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.tracecontext.HttpTraceContext
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implementation of the HTTP measure execution service.
 *
 * @constructor Creates an HttpMeasureExecutionService instance.
 * @param interceptors The list of interceptors to apply to HTTP requests.
 */
class HttpMeasureExecutionService private constructor(private val interceptors: List<IMeasureHttpInterceptor>) :
	IHttpMeasureExecutionService {
	private val logSourceName = this::class.java.simpleName
	/**
	 * Always reports true, and each read returns a new flow.
	 */
	override val isStateLoaded: StateFlow<Boolean>
		get() = MutableStateFlow(true)

	/**
	 * Measures the execution of an HTTP request.
	 *
	 * @param operation Unique code identifying the operation being performed.
	 * @param url The target of the request, can be a URL or a logical operation name.
	 * @param httpMethod The HTTP method of the request (GET, POST, PUT, PATCH, DELETE).
	 * @param logSource The source of the log, providing context about the method or class making the request.
	 * @param callback Lambda function that performs the actual HTTP request.
	 * @return The response of the executed HTTP request.
	 */
	override suspend fun <T> measureHttpExecution(operation: String,
		url: String,
		httpMethod: String,
		logSource: ILogSource,
		callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>): T {
		val logSourceContainer = logSource.createLogSource(logSourceName)
		logSourceContainer.debug("Start request to $url")

		// Each call gets a new execution ID, while the correlation ID comes from the log source.
		val executionId = UUID.randomUUID().toString()

		// Index 0 starts the chain at the first interceptor.
		val interceptorChain = RealHttpMeasureChain(interceptors, 0)

		val datosTraza = HttpTraceContext(operation,
			logSourceContainer.correlationId,
			executionId,
			url)
		// Exceptions from the chain propagate. Only a successful result is unwrapped.
		val result =
			interceptorChain.proceed(operation, url, httpMethod, logSourceContainer, datosTraza, callback)

		return result.response
	}

	companion object {
		// Singleton pattern with double-check locking for thread safety
		@Volatile
		private var instance: HttpMeasureExecutionService? = null

		/**
		 * Returns the singleton instance of HttpMeasureExecutionService.
		 *
		 * @param interceptors The list of interceptors to apply.
		 *
		 * @return The singleton instance.
		 */
		fun getInstance(
			interceptors: List<IMeasureHttpInterceptor>
		): HttpMeasureExecutionService {
			return instance ?: synchronized(this) {
				// Only the first call's interceptors take effect. Once an instance exists, later
				// arguments are ignored.
				instance ?: HttpMeasureExecutionService(interceptors).also {
					instance = it
				}
			}
		}

		// Create instance with specific interceptors
		fun createInstance(
			interceptors: List<IMeasureHttpInterceptor>
		): HttpMeasureExecutionService {
			// Not stored as the singleton. Each call builds an independent instance.
			return HttpMeasureExecutionService(interceptors)
		}
	}
}
