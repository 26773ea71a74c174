/*
 * Records when a capture started and, through the mutable end, when it finished, and converts both
 * into a CaptureDataStorable.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.forms.storables.CaptureDataStorable

import java.time.ZonedDateTime

data class CaptureData(val start: ZonedDateTime, var end: ZonedDateTime?) {

    fun toStorable() = CaptureDataStorable(start, end)


}
