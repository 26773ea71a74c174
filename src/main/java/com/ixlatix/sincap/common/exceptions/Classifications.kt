/*
 * Fixed classification labels, matching the String classification field that IxlaTixException
 * carries.
 */
package com.ixlatix.sincap.common.exceptions

object Classifications {
    const val clientError = "ClientError"
    const val serverError = "ServerError"
    const val error = "Error"
    const val success = "Success"
}
