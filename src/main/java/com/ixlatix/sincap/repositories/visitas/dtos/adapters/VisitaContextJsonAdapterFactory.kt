/*
 * Binds VisitaContext to VisitaContextJsonAdapter via SingleTypeJsonAdapterFactory, with the
 * adapter taken from this same package.
 */
package com.ixlatix.sincap.repositories.visitas.dtos.adapters

import com.ixlatix.sincap.repositories.visitas.dtos.VisitaContext
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class VisitaContextJsonAdapterFactory : SingleTypeJsonAdapterFactory(VisitaContext::class.java, ::VisitaContextJsonAdapter)
