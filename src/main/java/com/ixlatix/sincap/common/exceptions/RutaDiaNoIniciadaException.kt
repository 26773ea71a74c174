/*
 * IxlaTixException subtype that forwards message, classification and error code, without a cause.
 */
package com.ixlatix.sincap.common.exceptions

class RutaDiaNoIniciadaException(
    message: String,
    classification: String,
    errorCode: Int,
) : IxlaTixException(message, classification, errorCode)
