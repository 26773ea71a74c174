/*
 * Holds a GPS error as a numeric code and message for storage.
 */
package com.ixlatix.sincap.forms.storables

data class GpsErrorStorable(
    val code: Int,
    val message: String
) {
}
