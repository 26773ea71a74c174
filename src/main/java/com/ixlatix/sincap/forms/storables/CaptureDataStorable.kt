/*
 * Holds a capture's start and optional end time and converts them to CaptureData.
 */
package com.ixlatix.sincap.forms.storables

import com.ixlatix.sincap.forms.models.CaptureData

import java.time.ZonedDateTime

data class CaptureDataStorable(
    val start: ZonedDateTime,
    var end: ZonedDateTime?
){
    fun toModel(): CaptureData {
        return CaptureData(start, end)
    }
}
