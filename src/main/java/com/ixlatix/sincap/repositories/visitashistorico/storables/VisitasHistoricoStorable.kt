/*
 * Maps each ZonedDateTime to one HistoricoCierreRutaStorable entry of the stored history.
 */
package com.ixlatix.sincap.repositories.visitashistorico.storables

import java.time.ZonedDateTime

data class VisitasHistoricoStorable(
    val visitasHistorico: Map<ZonedDateTime, HistoricoCierreRutaStorable>
)
