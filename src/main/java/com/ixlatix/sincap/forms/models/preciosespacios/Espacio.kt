/*
 * Holds one space's door, level and front numbers and copies them field by field into an
 * EspacioStorable.
 */
package com.ixlatix.sincap.forms.models.preciosespacios

import com.ixlatix.sincap.forms.storables.preciosespacios.EspacioStorable

data class Espacio(
    val puerta: Int,
    val nivel: Int,
    val frente: Int,
) {
    fun toStorable(): EspacioStorable {
        return EspacioStorable(
            puerta = puerta,
            nivel = nivel,
            frente = frente,
        )
    }
}
