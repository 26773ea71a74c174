/*
 * IxlaTixException subtype for navigation; unlike its sibling subtypes, it also forwards an
 * optional cause.
 */
package com.ixlatix.sincap.common.exceptions

class InvalidNavigationException(
    message: String,
    classification: String,
    errorCode: Int,
    cause: Throwable?,
) : IxlaTixException(message, classification, errorCode, cause)
