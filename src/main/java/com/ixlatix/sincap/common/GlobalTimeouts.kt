/*
 * Shared load timeout of 5000 milliseconds, which is five seconds.
 */
package com.ixlatix.sincap.common

object GlobalTimeouts {
    const val loadTimeOutInMilliseconds = 5000L
}
