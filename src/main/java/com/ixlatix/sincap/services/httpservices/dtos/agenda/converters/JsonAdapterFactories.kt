/*
 * Declares one factory per agenda request and response DTO, each passing the DTO class and the
 * constructor of its same-package adapter to SingleTypeJsonAdapterFactory. Every entry follows the
 * same pattern and has no extra members, so a DTO missing here gets no adapter from this file.
 */
package com.ixlatix.sincap.services.httpservices.dtos.agenda.converters

import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarRequest
import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarResponse
import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionEntregaLimitedDto
import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionesEntregaAgendadasResponse
import com.ixlatix.sincap.services.httpservices.dtos.agenda.GrupoDto
import com.ixlatix.sincap.services.httpservices.dtos.agenda.GruposDireccionesEntregaResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class AgendarRequestJsonAdapterFactory : SingleTypeJsonAdapterFactory(AgendarRequest::class.java, ::AgendarRequestJsonAdapter)
/**
 * AgendarResponse carries a single message string, so its adapter has only that one field to read
 * and write.
 */
class AgendarResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(AgendarResponse::class.java, ::AgendarResponseJsonAdapter)
class DireccionEntregaLimitedDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(DireccionEntregaLimitedDto::class.java, ::DireccionEntregaLimitedDtoJsonAdapter)
class DireccionesEntregaAgendadasResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(DireccionesEntregaAgendadasResponse::class.java, ::DireccionesEntregaAgendadasResponseJsonAdapter)
class GrupoDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(GrupoDto::class.java, ::GrupoDtoJsonAdapter)
class GruposDireccionesEntregaResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(GruposDireccionesEntregaResponse::class.java, ::GruposDireccionesEntregaResponseJsonAdapter)
