/*
 * Defines the client that callers use in place of ISinCapService. It takes plain values such as
 * credentials, a LocalDate, a Bitmap or a route id, and returns the unwrapped response DTO instead
 * of a Retrofit Response. Neither the request ID nor Authorization appears in any signature, so an
 * implementation must supply both headers itself for each call that needs them. Each method also
 * receives an ILogSource for logging. Errors are signalled by exceptions; the @Throws lists only
 * inform Java callers, since Kotlin does not enforce checked exceptions.
 */
package com.ixlatix.sincap.services.httpservices

import android.graphics.Bitmap

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarRequest
import com.ixlatix.sincap.services.httpservices.dtos.agenda.AgendarResponse
import com.ixlatix.sincap.services.httpservices.dtos.agenda.DireccionesEntregaAgendadasResponse
import com.ixlatix.sincap.services.httpservices.dtos.agenda.GruposDireccionesEntregaResponse
import com.ixlatix.sincap.services.httpservices.dtos.cerrarruta.CerrarRutaResponse
import com.ixlatix.sincap.services.httpservices.dtos.checkversion.CheckVersionResponse
import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.DataEchoRequestDto
import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.DataEchoResponseDto
import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.DummyResponseDto
import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.ResponseCodeRequestDto
import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.ResponseCodeResponseSuccessfulDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogRequest
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogResponse
import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.ixlatix.sincap.services.httpservices.dtos.uploadfile.FileDataResponse
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizaVisitaResponse
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizarVisitaRequest
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpTimeOutException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

import java.io.IOException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.time.LocalDate

/**
 * Extending IStateControlledObject means any implementation must also meet that interface's
 * contract alongside these calls.
 */
interface ISincapServiceClient : IStateControlledObject {
    /**
     * With a non-nullable return, a null body from the service cannot be handed back. The
     * implementation must produce a value or throw.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun checkVersion(
        logSource: ILogSource
    ): CheckVersionResponse

    /**
     * The three connectivity test calls declare IOException and the TLS-related
     * KeyManagementException and NoSuchAlgorithmException rather than the Http* exceptions the
     * other methods list.
     */
    @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
    suspend fun dataEchoRequest(
        request: DataEchoRequestDto,
        logSource: ILogSource
    ): DataEchoResponseDto

    /**
     * Returns non-null even though the service's dummy body type is nullable, so the
     * implementation has to settle a missing body before returning.
     */
    @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
    suspend fun dummyRequest(
        logSource: ILogSource
    ): DummyResponseDto

    @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
    suspend fun responseCodeEchoRequest(
        request: ResponseCodeRequestDto,
        logSource: ILogSource
    ): ResponseCodeResponseSuccessfulDto

    /**
     * Takes the credentials and deviceId as separate strings, so the implementation must assemble
     * the LoginRequestDto the service expects. No Authorization header is involved.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun login(
        userName: String,
        password: String,
        deviceId: String,
        logSource: ILogSource
    ): LoginResponseDto

    /**
     * Uses the same DataSourceScheme as the other two data source calls; the chosen method fixes
     * the endpoint and the response type.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getSelectDataSource(
        dataSourceScheme: DataSourceScheme,
        logSource: ILogSource
    ): SelectDataSourceResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getInventarioDataSource (
        dataSourceScheme: DataSourceScheme,
        logSource: ILogSource
    ): InventarioDataSourceResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getPreciosEspaciosDatasource (
        dataSourceScheme: DataSourceScheme,
        logSource: ILogSource
    ): PreciosEspaciosDataSourceResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun sincronizarGps (
        request: SincronizarGpsLogRequest,
        logSource: ILogSource
    ): SincronizarGpsLogResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getRutaDia(
        logSource: ILogSource
    ): RutaDiaResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getGruposDireccionesEntrega(
        logSource: ILogSource
    ): GruposDireccionesEntregaResponse

    /**
     * fecha is a LocalDate here but a String path segment in the service, so the implementation
     * decides the date format sent.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getDireccionesEntregaAgendadas (
        fecha: LocalDate,
        logSource: ILogSource
    ): DireccionesEntregaAgendadasResponse

    /**
     * The service needs a hash path segment and a multipart image part, and neither is passed in,
     * so the implementation must produce both from what it receives. logicalName is nullable and
     * may be left out.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun uploadFile (
        fileName: String,
        logicalName: String?,
        image: Bitmap,
        logSource: ILogSource
    ): FileDataResponse

    /**
     * The visit request is forwarded as the body of the Sincronizacion/Visita call.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun sincronizarVisita (
        request: SincronizarVisitaRequest,
        logSource: ILogSource
    ): SincronizaVisitaResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun getRutaDiaEstatus(
        logSource: ILogSource
    ): RutaDiaEstatusResponse

    /**
     * idRuta becomes the last path segment of the CerrarRuta endpoint.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun cerrarRuta(
        idRuta: Int,
        logSource: ILogSource
    ): CerrarRutaResponse

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class, Throwable::class)
    suspend fun agendarDireccionesEntrega(
        agendarRequest: AgendarRequest,
        logSource: ILogSource
    ): AgendarResponse
}
