/*
 * IxlaTixException subtype for visit validation, with no cause.
 */
package com.ixlatix.sincap.common.exceptions

class VisitValidationException(
    message: String,
    classification: String,
    errorCode: Int,
) : IxlaTixException(message, classification, errorCode)
