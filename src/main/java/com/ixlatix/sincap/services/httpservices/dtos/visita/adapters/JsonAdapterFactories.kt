/*
 * Declares one factory per visita DTO, each passing a DTO class and a same-package adapter
 * constructor to SingleTypeJsonAdapterFactory. Two of the factory names do not match the classes
 * they bind.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita.adapters

import com.ixlatix.sincap.services.httpservices.dtos.visita.FormModelDto
import com.ixlatix.sincap.services.httpservices.dtos.visita.ModelItemContract
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizaVisitaResponse
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizarVisitaRequest
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class ModelItemContractJsonAdapterFactory : SingleTypeJsonAdapterFactory(ModelItemContract::class.java, ::ModelItemContractJsonAdapter)
/**
 * The factory and adapter are named ModeloDto while the bound class is FormModelDto, so search by
 * the adapter name when tracing it.
 */
class ModeloDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(FormModelDto::class.java, ::ModeloDtoJsonAdapter)
class SincronizaVisitaResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(SincronizaVisitaResponse::class.java, ::SincronizaVisitaResponseJsonAdapter)
/**
 * Likewise, the VisitaRequest names cover the SincronizarVisitaRequest class.
 */
class VisitaRequestJsonAdapterFactory : SingleTypeJsonAdapterFactory(SincronizarVisitaRequest::class.java, ::VisitaRequestJsonAdapter)
