/*
 * IxlaTixException subtype for invalid user input that forwards message, classification and code,
 * with no cause.
 */
package com.ixlatix.sincap.common.exceptions

class InvalidUserInputException(
    message: String,
    classification: String,
    errorCode: Int,
) : IxlaTixException(message, classification, errorCode)
