/*
 * Runs one HTTP call through a callback and turns the outcome into either an IHttpCallBack holding
 * the body and transfer metrics, or a thrown exception. Metrics come from internal response
 * headers and are written into the caller's Ref holders, so the caller can still read them after a
 * failure. A success with a body returns. An empty body, an error code, a timeout, a connection
 * failure or any other Throwable is thrown as an exception built by Exceptions or
 * processErrorResponse. Cancellation and already-built HTTP exceptions pass through unchanged.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.common.exceptions.Exceptions
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.http.IHttpCallBack
import com.ixlatix.sincap.services.metrics.http.tracecontext.IHttpTraceContext
import com.squareup.moshi.JsonEncodingException
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * The Ref parameters are outputs. If the callback throws before any header is read, they keep
 * whatever values the caller put in them.
 */
suspend fun <T> SincapServiceClient.callWithExceptionHandlingResult(
    context: IHttpTraceContext,
    callback: suspend () -> Response<T>,
    requestSizeInBytes: Ref.LongRef,
    responseSizeInBytes: Ref.LongRef,
    totalAttempts: Ref.IntRef,
    url: Ref.ObjectRef<String>,
    httpMethod: Ref.ObjectRef<String>,
    accion: String,
    requestId:String,
    logger: ILogSource,
    resultCode:Ref.IntRef
): IHttpCallBack<T> {

    try {
        val response = callback.invoke()

        // Metrics carried in internal response headers
        requestSizeInBytes.element =
            response.headers().get("X-Internal-Request-Size")?.toLong() ?: 0

        // A missing header falls back to 0 or "NA". A value that is not a number makes toLong or
        // toInt throw NumberFormatException, which ends in the final Throwable branch.
        responseSizeInBytes.element =
            response.headers().get("X-Internal-Response-Size")?.toLong() ?: 0

        totalAttempts.element =
            response.headers().get("X-Internal-Total-Attempts")?.toInt() ?: 0

        url.element = response.headers().get("X-Internal-Url") ?: "NA"

        httpMethod.element = response.headers().get("X-Internal-HTTP-Method") ?: "NA"

        // resultCode is set only on this 2xx path. For error codes it keeps the caller's value,
        // and response.code() is passed directly instead.
        if (response.isSuccessful) {
            resultCode.element = response.code()
            val body = response.body()
            if (body != null) {
                logger.debug(body.toString())
                // The values are copied into locals so the returned object keeps a snapshot,
                // unaffected by later writes to the shared Ref holders.
                val capturedResultCode = resultCode.element
                val capturedRequestSize = requestSizeInBytes.element
                val capturedResponseSize = responseSizeInBytes.element
                val capturedAttempts = totalAttempts.element
                val capturedUrl = url.element
                val capturedMethod = httpMethod.element

                return object : IHttpCallBack<T> {
                    override val response: T = body
                    override val resultCode = capturedResultCode
                    override val requestSizeInBytes = capturedRequestSize
                    override val responseSizeInBytes = capturedResponseSize
                    override val totalAttempts = capturedAttempts
                    override val httpMethod = capturedMethod
                    override val url = capturedUrl
                }
            } else {
                // A 2xx code with a null body still counts as a failure. The exception carries the
                // code and metrics just read from the headers.
                throw Exceptions.httpException(
                    resultCode.element, "Se recibió un coóigo válido ${resultCode.element} pero el cuerpo no corresponde contrato",
                    requestId,
                    url.element, httpMethod.element, requestSizeInBytes.element,
                    responseSizeInBytes.element, totalAttempts.element
                )
            }
        }

        // This is reached only for non-2xx codes. The error body is read as text, or an empty
        // string when absent, and passed with all metrics to processErrorResponse, whose result is
        // thrown.
        throw processErrorResponse(
            accion, response.code(),
            response.errorBody()?.string() ?: "",
            requestId, response.headers(),requestSizeInBytes.element,
            responseSizeInBytes.element,totalAttempts.element,
            url.element , httpMethod.element,logger
        )

    } catch(e: com.squareup.moshi.JsonEncodingException){
        // Moshi raises this while the callback parses the body, before any header is read. So the
        // code and metrics used here are still the caller's initial values.
        logger.error("Server response successfully with code ${resultCode.element} but the body does not match the expected contract with", e)
        throw Exceptions.httpException(
            resultCode.element, "Se recibió un codigo valido ${resultCode.element} pero no se pudo deserializar el cuerpo",
            requestId,
            url.element, httpMethod.element, requestSizeInBytes.element,
            responseSizeInBytes.element, totalAttempts.element,e
        )
    } catch (e: HttpWithErrorCodeException) {
        // Exceptions already built inside the try block are rethrown so the catch-all below does
        // not wrap them a second time.
        throw e
    } catch (e: HttpException) {
        throw e
    } catch (e: SocketTimeoutException) {
        // The timeout message carries only the action and request id, without metrics.
        throw Exceptions.httpTimeOutException(
            "El servidor no respondio en el tiempo esperado, verifica tu conexion a internet, Acción: ${accion} RequestId : ${requestId}"
        )
    } catch (e: ConnectException) {
        throw Exceptions.httpException(
            resultCode.element, "Error de conexión al servidor ${e.message}",
            requestId,
            url.element, httpMethod.element, requestSizeInBytes.element,
            responseSizeInBytes.element, totalAttempts.element, e
        )
    } catch (e: CancellationException) {
        // Coroutine cancellation must propagate unchanged. Otherwise the Throwable branch would
        // turn it into an HTTP error and break cancellation of the calling coroutine.
        throw e
    } catch (e: Throwable) {
        // Anything else, including header parsing failures, is wrapped with its message and kept
        // as the cause.
        throw Exceptions.httpException(
            resultCode.element, "Error desconocido al tratar de conectarse al servidor ${e.message}",
            requestId,
            url.element, httpMethod.element, requestSizeInBytes.element,
            responseSizeInBytes.element, totalAttempts.element, e
        )
    }
}
