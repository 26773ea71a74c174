/*
 * Stored list of visits together with the last synchronization time, which may be null.
 */
package com.ixlatix.sincap.repositories.visitas.storable

import java.time.ZonedDateTime

data class VisitasRepositoryStorable(
    val ultimaSincronizacion: ZonedDateTime?,
    val visitas: List<VisitaStorable>
)
