/*
 * IxlaTixException subtype for form-item validation that forwards message, classification and
 * error code, with no cause.
 */
package com.ixlatix.sincap.common.exceptions

class FormItemValidationException(
    message: String,
    classification: String,
    errorCode: Int,
) : IxlaTixException(message, classification, errorCode)
