package com.ixlatix.sincap.services.httpservices.exceptions

import com.ixlatix.sincap.common.exceptions.IxlaTixException

open class HttpException(
    val httpCode: Int,
    message: String,
    val requestId: String,
    val url: String,
    val httpMethod: String,
    val requestSizeInBytes: Long,
    val responseSizeInBytes: Long,
    val totalAttempts: Int,
    classification: String,
    errorCode: Int,
    cause: Throwable? = null) : IxlaTixException(message, classification, errorCode, cause) {

    /**
     * Lines are split with \r\n. The message comes from the IxlaTixException base, and subclasses
     * override this to add server codes.
     */
    open fun formatUiMessage(): String = "Status Code :${this.httpCode} \r\nMensaje : ${this.message} \r\nRequestId: $requestId"
}
