/*
 * Declares one factory per DTO of the rutadia package, covering both the item DTOs and the two
 * responses. Each hands the DTO class and its same-package adapter constructor to
 * SingleTypeJsonAdapterFactory and adds no members. A DTO missing here gets no adapter from this
 * file.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.ConfiguracionDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class ConfiguracionDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(ConfiguracionDto::class.java, ::ConfiguracionDtoJsonAdapter)
class DireccionEntregaDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(DireccionEntregaDto::class.java, ::DireccionEntregaDtoJsonAdapter)
class RutaDiaEstatusResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(RutaDiaEstatusResponse::class.java, ::RutaDiaEstatusResponseJsonAdapter)
class RutaDiaResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(RutaDiaResponse::class.java, ::RutaDiaResponseJsonAdapter)
