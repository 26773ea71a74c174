/*
 * Declares the server's HTTP endpoints as a Retrofit interface, with each suspend function mapped
 * to a path resolved against the Retrofit instance's base URL. Every method returns Response<T>,
 * so a non-2xx status does not throw; the caller reads the status and errorBody() itself, while
 * network failures still surface as exceptions. Each call carries a request ID header. Every
 * endpoint except dummy, dataEcho, responseCodeEcho and login also takes an Authorization header.
 * Parameter order is free because annotations, not position, bind each argument.
 */
package com.ixlatix.sincap.services.httpservices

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
import com.ixlatix.sincap.services.httpservices.dtos.login.LoginRequestDto
import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaEstatusResponse
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.ixlatix.sincap.services.httpservices.dtos.uploadfile.FileDataResponse
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizaVisitaResponse
import com.ixlatix.sincap.services.httpservices.dtos.visita.SincronizarVisitaRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ISinCapService {
    @GET("api/CheckVersion")
    suspend fun checkVersion(
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ) : Response<CheckVersionResponse>

    /**
     * The nullable type argument means a successful response may still hand back a null body, for
     * example when the server replies 200 with no content.
     */
    @GET("api/Dummy")
    suspend fun dummy(
        @Header(HeadersConst.RequestId) requestId: String
    ) : Response<DummyResponseDto?>

    @POST("api/DataEcho")
    suspend fun dataEcho(
        @Body request: DataEchoRequestDto,
        @Header(HeadersConst.RequestId) requestId: String
    ) : Response<DataEchoResponseDto?>


    /**
     * For a non-2xx status the body is null and the server's payload is only reachable through
     * errorBody(). The type argument describes only the successful case.
     */
    @POST("api/ResponseCodeEcho")
    suspend fun responseCodeEcho(
        @Body request: ResponseCodeRequestDto,
        @Header(HeadersConst.RequestId) requestId: String
    ): Response<ResponseCodeResponseSuccessfulDto>

    /**
     * Unlike the data and synchronisation endpoints, login sends no Authorization header; only the
     * request ID goes with the credentials in the body.
     */
    @POST("api/Login")
    suspend fun login(
        @Body request: LoginRequestDto,
        @Header(HeadersConst.RequestId) requestId: String
    ) : Response<LoginResponseDto>

    /**
     * The three data source calls post the same DataSourceScheme body and differ only in path and
     * response type. Choosing the method is therefore what selects how the server's answer is
     * parsed.
     */
    @POST("api/DataSource/Select")
    suspend fun getSelectDataSource (
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String,
        @Body datasource: DataSourceScheme
    ): Response<SelectDataSourceResponse>

    @POST("api/DataSource/Inventario")
    suspend fun getInventarioDataSource (
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String,
        @Body datasource: DataSourceScheme
    ): Response<InventarioDataSourceResponse>

    @POST("api/DataSource/PreciosyEspacios")
    suspend fun getPreciosEspaciosDatasource (
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String,
        @Body datasource: DataSourceScheme
    ): Response<PreciosEspaciosDataSourceResponse>

    @POST("api/Sincronizacion/Gps")
    suspend fun sincronizarGps (
        @Body sincronizarGpsLogRequest: SincronizarGpsLogRequest,
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<SincronizarGpsLogResponse>

    @GET("api/Ruta/RutaDia")
    suspend fun getRutaDia (
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<RutaDiaResponse>

    @GET("api/Agenda/GruposDireccionesEntrega")
    suspend fun getGruposDireccionesEntrega(
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ) : Response<GruposDireccionesEntregaResponse>

    /**
     * Retrofit URL-encodes the fecha string into the path. The client interface takes a LocalDate,
     * so the conversion to this string happens in its implementation.
     */
    @GET("api/Agenda/DireccionesEntregaAgendadas/{fecha}")
    suspend fun getDireccionesEntregaAgendadas (
        @Path("fecha") fecha: String,
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<DireccionesEntregaAgendadasResponse>

    /**
     * Multipart POST whose file name and hash travel in the path. The image part is a prebuilt
     * MultipartBody.Part, so it carries its own form name, and description is left out of the
     * request when null. Because description has a default but the header parameters after it do
     * not, a caller omitting description must pass requestId and authorization by name.
     */
    @Multipart
    @POST("api/UploadFile/{filename}/{hash}")
    suspend fun uploadFile (
        @Path("filename") fileName: String,
        @Path("hash") hash: String,
        @Part image: MultipartBody.Part,
        @Part("description") description: RequestBody? = null,
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<FileDataResponse>

    @POST("api/Sincronizacion/Visita")
    suspend fun sincronizarVisita(
        @Body sincronizarGpsLogRequest: SincronizarVisitaRequest,
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<SincronizaVisitaResponse>

    @GET("api/Ruta/DiaEstatus")
    suspend fun getRutaDiaEstatus (
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<RutaDiaEstatusResponse>

    @POST("api/Ruta/CerrarRuta/{idRuta}")
    suspend fun cerrarRuta (
        @Header(HeadersConst.RequestId) requestId: String,
        @Path("idRuta") idRuta: Int,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<CerrarRutaResponse>

    @POST("api/Agenda/Agendar")
    suspend fun agendarDireccionesEntrega(
        @Body agendarRequest: AgendarRequest,
        @Header(HeadersConst.RequestId) requestId: String,
        @Header(HeadersConst.Authorization) authorization: String
    ): Response<AgendarResponse>
}
