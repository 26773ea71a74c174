/*
 * Declares one factory for each DTO of the gps package, covering both the item DTOs and the
 * request and response pair. Each passes the DTO class and its same-package adapter constructor to
 * SingleTypeJsonAdapterFactory and adds nothing else. A new GPS DTO needs its own line here to get
 * an adapter from this file.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps.converters

import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsLogDto
import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogRequest
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class GpsLogDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(GpsLogDto::class.java, ::GpsLogDtoJsonAdapter)
class GpsUbicacionDtoJsonAdapterFactory : SingleTypeJsonAdapterFactory(GpsUbicacionDto::class.java, ::GpsUbicacionDtoJsonAdapter)
class SincronizarGpsLogRequestJsonAdapterFactory : SingleTypeJsonAdapterFactory(SincronizarGpsLogRequest::class.java, ::SincronizarGpsLogRequestJsonAdapter)
class SincronizarGpsLogResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(SincronizarGpsLogResponse::class.java, ::SincronizarGpsLogResponseJsonAdapter)
