/*
 * Holds the delivery-address DTO that gives a visit its context.
 */
package com.ixlatix.sincap.repositories.visitas.dtos

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto

data class VisitaContext(
    val tienda: DireccionEntregaDto,
)
