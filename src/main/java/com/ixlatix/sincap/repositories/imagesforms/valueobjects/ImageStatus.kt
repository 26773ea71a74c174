/*
 * Holds the tracking state of one image tied to a form: its timestamps, whether and when it was
 * synchronized, and a confirmation id.
 */
package com.ixlatix.sincap.repositories.imagesforms.valueobjects

import com.ixlatix.sincap.repositories.imagesforms.storables.ImageStatusStorable

import java.time.ZonedDateTime

data class ImageStatus(
    val key: String,
    val addedTime: ZonedDateTime,
    var lastUpdateTime: ZonedDateTime,
    var synchronized: Boolean,
    var synchronizedTime: ZonedDateTime?,
    var confirmationId: String?,
    val formId: String
) {
    /**
     * Copies every field into an ImageStatusStorable, positionally and in declaration order.
     */
    fun toStorable(): ImageStatusStorable {
        return ImageStatusStorable(
            key,
            addedTime,
            lastUpdateTime,
            synchronized,
            synchronizedTime,
            confirmationId,
            formId
        )
    }
}
