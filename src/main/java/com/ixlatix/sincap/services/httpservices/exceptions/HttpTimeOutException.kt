/*
 * An IxlaTixException with only message, classification and error code, outside the HttpException
 * hierarchy.
 */
package com.ixlatix.sincap.services.httpservices.exceptions

import com.ixlatix.sincap.common.exceptions.IxlaTixException

class HttpTimeOutException(
        message: String,
        classification: String,
        errorCode: Int) : IxlaTixException(message, classification, errorCode)
