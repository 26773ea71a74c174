package com.ixlatix.sincap.services.metrics.http

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Callers get back only the unwrapped [T], while interceptors see the full IHttpCallBack metadata.
 * The callback receives the trace context built for this execution.
 */
interface IHttpMeasureExecutionService : IStateControlledObject {
    /**
     * Mide y procesa una operación de red.
     *
     * @param T El tipo de dato de la respuesta deseada.
     * @param operation El nombre lógico de la operación (ej. "FetchUserProfile").
     * @param url La URL del endpoint de la API.
     * @param httpMethod El método HTTP de la llamada (ej. GET, POST, PUT, DELETE).
     * @param logSource El origen del log que invoca la operación.
     * @param callback La función suspend que realiza la llamada real y devuelve tanto el cuerpo
     * de la respuesta como sus metadatos.
     * @return El resultado de la operación de red, de tipo [T].
     */
    suspend fun <T> measureHttpExecution(
        operation: String,
        url: String,
        httpMethod: String,
        logSource: ILogSource,
        callback: suspend (IHttpTraceContext) -> IHttpCallBack<T>
    ): T
}
