/*
 * Holds one reception id together with the visits stored under it.
 */
package com.ixlatix.sincap.repositories.visitashistorico.storables

import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable

data class HistoricoCierreRutaStorable(
    val idRecepcion: String,
    val visitas: List<VisitaStorable>
)
