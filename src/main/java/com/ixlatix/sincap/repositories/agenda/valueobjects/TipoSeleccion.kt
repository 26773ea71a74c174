/*
 * Lists the three values that GrupoDireccionEntrega.tipoSeleccion can hold.
 */
package com.ixlatix.sincap.repositories.agenda.valueobjects

enum class TipoSeleccion {
    ninguno,
    parcial,
    total
}
