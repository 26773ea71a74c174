package com.ixlatix.sincap.services.metrics.http

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext

/**
 * Representa una "cadena" de interceptores. Permite que un interceptor invoque
 * al siguiente interceptor en la cadena.
 */
interface IMeasureHttpChain {
    /**
     * Runs the interceptors after the current one and then the callback. It returns whatever the
     * inner links return.
     */
    suspend fun <T> proceed(
        operation: String,
        urlApi: String,
        httpMethod: String,
        logSource: ILogSource,
        traceContext: IHttpTraceContext,
        callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>
    ): IHttpCallBack<T>
}
