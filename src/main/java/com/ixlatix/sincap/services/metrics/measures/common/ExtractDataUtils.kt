/*
 * Turns an operation's outcome into metric fields. getCodeSubCodeMessage maps a nullable error to
 * a (code, sub-code, label) triple, and for HTTP errors it takes the label from
 * getErrorClassification, which sorts a status code by range.
 */
package com.ixlatix.sincap.services.metrics.measures.common

import com.ixlatix.sincap.common.exceptions.IxlaTixException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException

object ExtractDataUtils {

    fun getCodeSubCodeMessage(error: Throwable?): Triple<Int, Int, String> {
        if (error == null) return Triple(-1, -1, "Success")
        if (error is HttpWithErrorCodeException) return Triple(
            error.httpCode, error.errorCode, getErrorClassification(error.httpCode)
        )
        if (error is HttpException) return Triple(
            error.httpCode, 0, getErrorClassification(error.httpCode)
        )
        if (error is IxlaTixException) return Triple(error.errorCode, 0, error.classification)
        return Triple(0, 0, "Error")
    }

    fun getErrorClassification(resultCode: Int): String {
        return when {
            // Example: 404 gives "ClientError", 503 gives "ServerError" and 302 gives "Error"; -1
            // counts as success to agree with the code getCodeSubCodeMessage returns for a null
            // error.
            resultCode == -1 || resultCode in 200..299 -> "Success"
            resultCode in 400..499 -> "ClientError"
            resultCode in 500..599 -> "ServerError"
            else -> "Error"
        }
    }


}
