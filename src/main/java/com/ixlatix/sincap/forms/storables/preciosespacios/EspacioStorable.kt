/*
 * Stored space entry of three integers that converts one-to-one into an Espacio.
 */
package com.ixlatix.sincap.forms.storables.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.Espacio

// Storable Data Classes
data class EspacioStorable(
    val puerta: Int,
    val nivel: Int,
    val frente: Int
) {
    /**
     * Arguments are passed by position, so their order must match Espacio's constructor.
     */
    fun toModel(): Espacio = Espacio(puerta, nivel, frente)
}
