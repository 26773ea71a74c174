package com.ixlatix.sincap.repositories.imagesforms.storables

import com.ixlatix.sincap.repositories.imagesforms.valueobjects.ImageStatus

import java.time.ZonedDateTime

/**
 * Persisted form of ImageStatus; the JSON keys written by its adapter match these property names.
 */
data class ImageStatusStorable(
    val key: String, // Clave - nombre fichero
    val addedTime: ZonedDateTime, // Hora añadido al sistema
    val lastUpdateTime: ZonedDateTime, // Hora last update
    val synchronized: Boolean, // Tenemos confirmacion in server
    val synchronizedTime: ZonedDateTime?, // La hora de la sincronizacion
    val confirmationId: String?, // El id que nos ha servido para confirmar
    val formId: String, // Form al que asociamos la imagen
) {
    /**
     * Copies every field unchanged; a new property must be added here and in the JSON adapter.
     */
    fun toValueObject(): ImageStatus {
        return ImageStatus(
            key = key,
            addedTime = addedTime,
            lastUpdateTime = lastUpdateTime,
            synchronized = synchronized,
            synchronizedTime = synchronizedTime,
            confirmationId = confirmationId,
            formId = formId
        )
    }
}
