/*
 * Extends HttpException with a server error code, an operation name and an optional debug id, and
 * rebuilds the UI message around the server code.
 */
package com.ixlatix.sincap.services.httpservices.exceptions

class HttpWithErrorCodeException(
        httpCode: Int,
        errorCode: Int,
        val serverErrorCode: Int,
        classification: String,
        message: String,
        requestId: String,
        url: String,
        httpMethod: String,
        val operation: String,
        requestSizeInBytes: Long,
        responseSizeInBytes: Long,
        totalAttempts: Int,
        val debugId: String = "") : HttpException(httpCode, message, requestId, url, httpMethod, requestSizeInBytes, responseSizeInBytes, totalAttempts, classification, errorCode) {

    /**
     * With httpCode 404, serverErrorCode 12 and message "x", this yields four lines: the status
     * line, then "12 Mensaje :", then "x", then the RequestId.
     */
    override fun formatUiMessage(): String = "Http Status Code :${this.httpCode} Código de error \r\n$serverErrorCode Mensaje : \r\n$message \r\nRequestId: $requestId"


}
