package com.ixlatix.sincap.services.metrics.http

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext

/**
 * Implementación de la cadena de interceptores.
 */
class RealHttpMeasureChain(
    private val interceptors: List<IMeasureHttpInterceptor>,
    private val index: Int
) : IMeasureHttpChain {

    /**
     * Each step builds a new chain at index + 1 instead of mutating this one, so a chain instance
     * stays reusable. With interceptors [A, B] and index 0, A runs first, then B with index 2, and
     * then the callback. With an empty list, the callback runs directly.
     */
    override suspend fun <T> proceed(
        operation: String,
        urlApi: String,
        httpMethod: String,
        logSource: ILogSource,
        traceContext: IHttpTraceContext,
        callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>
    ): IHttpCallBack<T> {
        // --- LÓGICA DE RECURSIÓN ---
        // Si el índice es válido, ejecutamos el interceptor en la posición actual.
        if (index < interceptors.size) {
            // List order decides nesting, so the first interceptor wraps all the others.
            val interceptor = interceptors[index]

            // Y le pasamos una NUEVA cadena, apuntando al SIGUIENTE interceptor.
            return interceptor.intercept(
                RealHttpMeasureChain(interceptors, index + 1),
                operation, urlApi, httpMethod, logSource, traceContext, callback
            )
        }
        // Si no, ejecutamos el callback final (la llamada a Http).
        else {
            // Fin de la cadena de interceptores, se ejecuta el bloque de código final.
            return callback(traceContext)
        }
    }
}
