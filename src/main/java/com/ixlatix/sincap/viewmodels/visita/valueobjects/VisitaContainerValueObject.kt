/*
 * Pairs a visit with its form schemes; each instance gets a fresh random id by default.
 */
package com.ixlatix.sincap.viewmodels.visita.valueobjects

import com.ixlatix.sincap.repositories.visitas.models.VisitaModel
import java.util.UUID

data class VisitaContainerValueObject(
    val id: String = UUID.randomUUID().toString(),
    val visita: VisitaModel,
    val schemes: List<VisitaSchemes>
)
