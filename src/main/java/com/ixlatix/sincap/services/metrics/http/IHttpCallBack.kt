package com.ixlatix.sincap.services.metrics.http

/**
 * Contrato genérico para encapsular los metadatos de una respuesta HTTP.
 *
 * @param T El tipo de dato de la respuesta.
 */
interface IHttpCallBack<T> {
    /**
     * The interceptor copies these values into the metrics. They are never read from the response
     * body.
     */
    val resultCode: Int
    val responseSizeInBytes: Long
    val requestSizeInBytes: Long
    val totalAttempts: Int
    val url: String
    val httpMethod: String
    val response: T
}
