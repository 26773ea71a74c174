/*
 * Binds CerrarRutaResponse to CerrarRutaResponseJsonAdapter via SingleTypeJsonAdapterFactory, with
 * the adapter taken from this package.
 */
package com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.adapters

import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.CerrarRutaResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class CerrarRutaResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(CerrarRutaResponse::class.java, ::CerrarRutaResponseJsonAdapter)
