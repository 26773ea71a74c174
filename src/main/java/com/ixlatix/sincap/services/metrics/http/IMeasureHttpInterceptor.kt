/*
 * Contract for one link in an HTTP measuring chain, which may act before and after calling
 * chain.proceed.
 */
package com.ixlatix.sincap.services.metrics.http

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext

/**
 * Define el contrato para un interceptor de operaciones de red.
 */
interface IMeasureHttpInterceptor {
    /**
     * The value returned here becomes the caller's result.
     */
    suspend fun <T> intercept(
        chain: IMeasureHttpChain,
        operation: String,
        url: String,
        httpMethod: String,
        logSource: ILogSource,
        traceContext: IHttpTraceContext,
        callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>
    ): IHttpCallBack<T>
}
