/*
 * Sends the app's requests to a remote HTTP API and turns each reply into either a response object
 * or an exception. Most public methods follow one path: build a Retrofit service for the operation
 * from the factory, choose a request id, read the bearer token from the token provider, then run
 * the call through callWithExceptionHandling. That wrapper times the call through the measurement
 * service, records status code, sizes, attempt count, URL and method, and hands failures to
 * processErrorResponse. The token provider is the state shared across calls: login stores into it
 * and the other calls read from it. The dummy and echo methods call the service directly and skip
 * measurement.
 */
package com.ixlatix.sincap.services.httpservices

import android.graphics.Bitmap

import com.ixlatix.sincap.common.exceptions.Exceptions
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
import com.ixlatix.sincap.services.httpservices.infra.IRetrofitFactory
import com.ixlatix.sincap.services.httpservices.token.ITokenProvider
import com.ixlatix.sincap.services.httpservices.valueobjects.SuccessfulResultOperation
import com.ixlatix.sincap.services.image.ImageUtils
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.metrics.http.IHttpCallBack
import com.ixlatix.sincap.services.metrics.http.IHttpMeasureExecutionService
import com.ixlatix.sincap.utils.localdate.LocalDateUtils

import java.net.SocketTimeoutException
import java.time.LocalDate
import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

/**
 * The constructor is private, so instances come only from getInstance (shared) or createInstance
 * (unshared).
 */
class SincapServiceClient private constructor(
    private val retrofitFactory: IRetrofitFactory,
    private val httpMeasureExecutionService: IHttpMeasureExecutionService,
    private val tokenProvider: ITokenProvider,
    private val logSourceFactory: ILogSourceFactory
) : ISincapServiceClient {
    /**
     * Used as the name for every log source this class creates.
     */
    private val logSourceName = this::class.java.simpleName
    /**
     * These two strings are only passed to the measurement service as the method the operation is
     * expected to use; the real method is read back from the sent request.
     */
    private val get = "GET"
    private val post = "POST"
    /**
     * Each read builds a new flow that already holds true, so collectors see the client as loaded
     * right away.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    companion object {
        // @Volatile makes a value written inside the lock visible to the unlocked read in
        // getInstance.
        @Volatile
        private var instance: SincapServiceClient? = null

        // Only the first call's dependencies take effect; later calls return the stored client and
        // ignore their arguments.
        fun getInstance(
            retrofitFactory: IRetrofitFactory,
            httpMeasureExecutionService: IHttpMeasureExecutionService,
            tokenProvider: ITokenProvider,
            logSourceFactory: ILogSourceFactory
        ): ISincapServiceClient {

            // Fast path: once a client is stored, callers get it without taking the lock.
            val lcInstance = instance
            if (lcInstance != null) return lcInstance
            return synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                instance ?: SincapServiceClient(
                    retrofitFactory,
                    httpMeasureExecutionService,
                    tokenProvider,
                    logSourceFactory
                ).also { instance = it }
            }
        }

        // Builds a new client every time and never stores it, so it leaves the getInstance
        // singleton unchanged.
        fun createInstance(
            retrofitFactory: IRetrofitFactory,
            httpMeasureExecutionService: IHttpMeasureExecutionService,
            tokenProvider: ITokenProvider,
            logSourceFactory: ILogSourceFactory
        ): ISincapServiceClient {
            return SincapServiceClient(
                retrofitFactory,
                httpMeasureExecutionService,
                tokenProvider,
                logSourceFactory
            )

        }
    }

    /**
     * This call is not wrapped in callWithExceptionHandling, so network exceptions such as
     * timeouts reach the caller untranslated, and no measurement is recorded.
     */
    override suspend fun dummyRequest(logSource: ILogSource): DummyResponseDto {
        // The Retrofit service and any error report use a log source made by the factory; the
        // caller's logSource only logs the successful body.
        val logSource2 = logSourceFactory.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForDummyRequest(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        // A null from the service becomes a plain Exception, not an HTTP error.
        val response = service.dummy(requestId) ?: throw Exception("Respuesta nula??")
        // A success status with a null body falls through to the error path; for example, a 204
        // with no body is reported by processErrorResponse as a reply with no body.
        if (response.isSuccessful) {
            response.body()?.let {
                logSource.debug(it.toString())
                return it
            }
        }
        // Sizes are 0, attempts 1, and URL and method empty here, because this path reads none of
        // them from the raw response.
        throw processErrorResponse(
            "dummyRequest",
            response.code(),
            response.errorBody()?.string() ?: "",
            requestId,
            response.headers(),
            requestSizeInBytes = 0,
            responseSizeInBytes = 0,
            totalAttempts = 1,
            url = "",
            httpMethod = "",
            logger = logSource2
        )
    }

    /**
     * Same direct, unmeasured path as dummyRequest, but the returned body also records the status
     * code it came with.
     */
    override suspend fun responseCodeEchoRequest(
        request: ResponseCodeRequestDto,
        logSource: ILogSource
    ): ResponseCodeResponseSuccessfulDto {
        val logSource2 = logSourceFactory.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForResponseEchoRequest(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val response =
            service.responseCodeEcho(request, requestId) ?: throw Exception("Respuesta nula??")
        if (response.isSuccessful) {
            response.body()?.let {
                logSource.debug(it.toString())
                // The status code is copied onto the body, so a caller can tell, for example, 200
                // from 201 even though both count as success.
                it.httpResponseCode = response.code()
                return it
            }
        }
        throw processErrorResponse(
            "responseCodeEcho",
            response.code(),
            response.errorBody()?.string() ?: "",
            requestId,
            response.headers(),
            requestSizeInBytes = 0,
            responseSizeInBytes = 0,
            totalAttempts = 1,
            url = "",
            httpMethod = "",
            logger = logSource2
        )
    }

    /**
     * Same direct path as responseCodeEchoRequest, for the data echo endpoint.
     */
    override suspend fun dataEchoRequest(
        request: DataEchoRequestDto,
        logSource: ILogSource
    ): DataEchoResponseDto {
        val logSource2 = logSourceFactory.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForDataEchoRequest(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val response = service.dataEcho(request, requestId) ?: throw Exception("Respuesta nula??")
        if (response.isSuccessful) {
            response.body()?.let {
                logSource.debug(it.toString())
                it.httpResponseCode = response.code()
                return it
            }
        }
        throw processErrorResponse(
            "dataEchoRequest",
            response.code(),
            response.errorBody()?.string() ?: "",
            requestId,
            response.headers(),
            requestSizeInBytes = 0,
            responseSizeInBytes = 0,
            totalAttempts = 1,
            url = "",
            httpMethod = "",
            logger = logSource2
        )
    }

    /**
     * Authenticates the user and stores the reply as the current token; no bearer token is sent
     * with this call.
     */
    override suspend fun login(
        userName: String,
        password: String,
        deviceId: String,
        logSource: ILogSource
    ): LoginResponseDto {
        // The login log source comes from the caller's log source, not from the factory as in the
        // echo methods.
        val logSource2 = logSource.createLogSource(logSourceName)
        logSource2.verbose("Preparing to request login API")
        // The Retrofit instance gets a second child log source of its own, separate from
        // logSource2.
        val service = retrofitFactory.getRetrofitForLoginRequest(
            logSource.createLogSource(this::class.java.simpleName)
        ).create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val operation = callWithExceptionHandling(
            accion = "Autenticación",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Login",
            httpMethodExpected = post
        ) {
            loginResponse(
                client = service,
                userName = userName,
                password = password,
                deviceId = deviceId,
                requestId = requestId
            )
        }
        // This runs only when the call succeeds, because callWithExceptionHandling throws on any
        // failure, so a failed login leaves the stored token untouched.
        this.tokenProvider.setToken(operation.response, logSource2)
        return operation.response


    }

    /**
     * Like the other token-bearing methods, the token is read once before the call, so a login
     * finished after this point does not affect a call already under way.
     */
    override suspend fun checkVersion(logSource: ILogSource): CheckVersionResponse {
        val logSource2 = logSource.createLogSource(this::class.java.simpleName)
        val service = retrofitFactory.getRetrofitForCheckVersionRequest(
            logSource2
        ).create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "checkVersion",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/CheckVersion",
            httpMethodExpected = get
        ) {
            checkVersionCall(
                service = service,
                requestId = requestId,
                token = token
            )
        }
        return operation.response
    }

    /**
     * Same wrapped GET pattern as checkVersion; the result is whatever body the service returns
     * for the route status.
     */
    override suspend fun getRutaDiaEstatus(logSource: ILogSource): RutaDiaEstatusResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForGetRutaDiaEstatus(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "getRutaDiaEstatus",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Ruta/DiaEstatus",
            httpMethodExpected = get
        ) {
            getRutaDiaEstatusResponse(
                client = service,
                requestId = requestId,
                bearerToken = token
            )
        }
        return operation.response

    }

    /**
     * Same wrapped GET pattern as getRutaDiaEstatus, for the day's route.
     */
    override suspend fun getRutaDia(logSource: ILogSource): RutaDiaResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForGetRutaDia(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "getRutaDia",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Ruta/RutaDia",
            httpMethodExpected = get
        ) {
            getRutaDiaResponse(
                client = service,
                requestId = requestId,
                bearerToken = token
            )
        }
        return operation.response
    }

    /**
     * Posts the data source scheme and returns the inventory data; a non-success reply is thrown,
     * never returned.
     */
    override suspend fun getInventarioDataSource(
        dataSourceScheme: DataSourceScheme,
        logSource: ILogSource
    ): InventarioDataSourceResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForGetInventario(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "getInventarioDataSource",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/DataSource/Inventario",
            httpMethodExpected = post
        ) {
            getInventarioDataSourceResponse(
                client = service,
                requestId = requestId,
                bearerToken = token,
                dataSourceScheme = dataSourceScheme
            )
        }
        return operation.response
    }

    /**
     * Same pattern as getInventarioDataSource, but for the select data source endpoint.
     */
    override suspend fun getSelectDataSource(
        dataSourceScheme: DataSourceScheme,
        logSource: ILogSource
    ): SelectDataSourceResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForGetSelect(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "getSelectDataSource",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/DataSource/Select",
            httpMethodExpected = post
        ) {
            getSelectDataSourceResponse(
                client = service,
                requestId = requestId,
                bearerToken = token,
                dataSourceScheme = dataSourceScheme
            )
        }
        return operation.response
    }

    /**
     * Same pattern as getInventarioDataSource, for the prices and spaces data source.
     */
    override suspend fun getPreciosEspaciosDatasource(
        dataSourceScheme: DataSourceScheme,
        logSource: ILogSource
    ): PreciosEspaciosDataSourceResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service =
            retrofitFactory.getRetrofitForGetPreciosEspaciosDatasourceRequest(logSource2)
                .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "getPreciosEspaciosDatasource",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/DataSource/PreciosyEspacios",
            httpMethodExpected = post
        ) {
            getPreciosEspaciosDatasourceResponse(
                client = service,
                requestId = requestId,
                bearerToken = token,
                dataSourceScheme = dataSourceScheme
            )
        }
        return operation.response
    }

    /**
     * Same wrapped GET pattern, with no request data beyond the id and token.
     */
    override suspend fun getGruposDireccionesEntrega(logSource: ILogSource): GruposDireccionesEntregaResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service =
            retrofitFactory.getRetrofitForGetGruposDireccionesEntregaRequest(logSource2)
                .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "getGruposDireccionesEntrega",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Agenda/GruposDireccionesEntrega",
            httpMethodExpected = get
        ) {
            getGruposDireccionesEntregaResponse(
                client = service,
                requestId = requestId,
                bearerToken = token
            )
        }
        return operation.response
    }

    /**
     * The date is passed to the service call, which builds the real request; here it also goes
     * into the URL reported to the measurement service.
     */
    override suspend fun getDireccionesEntregaAgendadas(
        fecha: LocalDate,
        logSource: ILogSource
    ): DireccionesEntregaAgendadasResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service =
            retrofitFactory.getRetrofitForGetDireccionesEntregaAgendadasRequest(logSource2)
                .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        // urlApi only labels the measurement; the URL actually requested is read later from the
        // raw response.
        val operation = callWithExceptionHandling(
            accion = "getDireccionesEntregaAgendadas",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Agenda/DireccionesEntregaAgendadas/${
                LocalDateUtils.formatDateForWebService(
                    fecha
                )
            }",
            httpMethodExpected = get
        ) {
            getDireccionesEntregaAgendadasResponse(
                client = service,
                fecha = fecha,
                requestId = requestId,
                bearerToken = token
            )
        }
        return operation.response
    }

    /**
     * Posts the scheduling request with a fresh request id and the current token.
     */
    override suspend fun agendarDireccionesEntrega(
        agendarRequest: AgendarRequest,
        logSource: ILogSource
    ): AgendarResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForAgendarRequest(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "agendarDireccionesEntrega",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Agenda/Agendar",
            httpMethodExpected = post
        ) {
            agendarDireccionesEntregaCall(
                service = service,
                request = agendarRequest,
                requestId = requestId,
                token = token
            )
        }
        return operation.response
    }

    /**
     * Uploads a bitmap as a multipart image part; the file name stands in for the request id, so
     * no UUID is generated for this call.
     */
    override suspend fun uploadFile(
        fileName: String,
        logicalName: String?,
        image: Bitmap,
        logSource: ILogSource
    ): FileDataResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitUploadFileRequest(logSource2)
            .create(ISinCapService::class.java)
        val token = tokenProvider.getToken()
        // The hash is taken over the compressed bytes, which are the exact bytes sent, not over
        // the bitmap's pixels.
        val imagenBytes = ImageUtils.compressImageToByteArray(image)
        // The MD5 goes into both the request and the measured URL path next to the file name.
        val md5 = ImageUtils.calculateMD5(imagenBytes)
        val requestBody =
            imagenBytes.toRequestBody("image/*".toMediaTypeOrNull())
        // The form field is named "image"; logicalName becomes the part's file name and may be
        // null.
        val multipartBody =
            MultipartBody.Part.createFormData("image", logicalName, requestBody)
        val explanationBody =
            "Uplading Image".toRequestBody("text/plain".toMediaTypeOrNull())
        // A second, fixed text part is sent as the description alongside the image.
        val operation = callWithExceptionHandling(
            accion = "uploadFile",
            requestId = fileName,
            logger = logSource2,
            urlApi = "api/UploadFile/$fileName/$md5",
            httpMethodExpected = post
        ) {
            service.uploadFileResponse(
                fileName = fileName,
                hash = md5,
                imagePart = multipartBody,
                description = explanationBody,
                requestId = fileName,
                token = token
            )
        }
        return operation.response
    }

    /**
     * Sends a GPS log batch; the request's own id is used as the request id, so the same record
     * always carries the same id.
     */
    override suspend fun sincronizarGps(request: SincronizarGpsLogRequest,logSource: ILogSource): SincronizarGpsLogResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForSincronizarGpsRequest(logSource2)
            .create(ISinCapService::class.java)
        // Reusing request.id instead of a UUID ties the logged and sent id to the synchronized
        // record.
        val id = request.id
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "sincronizarGps",
            requestId = id,
            logger = logSource2,
            urlApi = "api/Sincronizacion/Gps",
            httpMethodExpected = post
        ) {
            service.sincronizarGpsResponse(
                request = request,
                requestId = id,
                token = token
            )
        }
        return operation.response
    }

    /**
     * Same pattern as sincronizarGps: the visit request's own id serves as the request id.
     */
    override suspend fun sincronizarVisita(request: SincronizarVisitaRequest,logSource: ILogSource): SincronizaVisitaResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForSincronizarVisita(logSource2)
            .create(ISinCapService::class.java)
        val requestId = request.id
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "sincronizarVisitas",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Sincronizacion/Visita",
            httpMethodExpected = post
        ) {
            service.sincronizarVisitaResponse(
                request = request,
                requestId = requestId,
                token = token
            )
        }
        return operation.response
    }

    /**
     * Posts the route id to close the route, using a fresh request id and the current token.
     */
    override suspend fun cerrarRuta(
        idRuta: Int,
        logSource: ILogSource
    ): CerrarRutaResponse {
        val logSource2 = logSource.createLogSource(logSourceName)
        val service = retrofitFactory.getRetrofitForCerrarRutaRequest(logSource2)
            .create(ISinCapService::class.java)
        val requestId = generateRequestId()
        val token = tokenProvider.getToken()
        val operation = callWithExceptionHandling(
            accion = "cerrarRuta",
            requestId = requestId,
            logger = logSource2,
            urlApi = "api/Ruta/CerrarRuta",
            httpMethodExpected = post
        ) {
            cerrarRutaCall(
                service = service,
                requestId = requestId,
                idRuta = idRuta,
                token = token
            )
        }
        return operation.response
    }


    /**
     * Each call yields a new random UUID in its 36-character text form.
     */
    private fun generateRequestId(): String {
        return UUID.randomUUID().toString()
    }


    /**
     * Runs one service call inside the measurement service and returns its body with the status
     * code, or throws. Metadata is kept in local vars because the lambda fills them in as the raw
     * response is read, and the catch branches reuse whatever was set before a failure.
     */
    private suspend fun <T> callWithExceptionHandling(
        accion: String,
        requestId: String,
        logger: ILogSource,
        urlApi: String,
        httpMethodExpected: String,
        callback: suspend () -> Response<T>  // Lambda que define la llamada al servicio
    ): SuccessfulResultOperation<T> {
        // These defaults survive when the callback throws before a response exists; for example, a
        // timeout leaves url and httpMethod as "NA" for the catch block.
        var responseCode = -1
        var requestSize = 0L
        var responseSize = 0L
        var totalAttempts: Int
        var url = "NA"
        var httpMethod = "NA"
        // The measured URL is basUrl and urlApi joined as they are, with no separator added
        // between them.
        val response = this.httpMeasureExecutionService.measureHttpExecution(
            operation = accion,
            url = retrofitFactory.basUrl + urlApi,
            httpMethod = httpMethodExpected,
            logSource = logger
        ) {
            try {
                logger.debug("Start Call Service For Operation: $accion:$requestId")
                // The call runs here, so every exception it raises passes through the catch below.
                val response = callback()
                responseCode = response.code()
                val queryUrl = response.raw().request.url
                // OkHttp's contentLength() returns -1 when the length is unknown; only a missing
                // body gives 0.
                requestSize = response.raw().request.body?.contentLength() ?: 0
                responseSize = response.raw().body?.contentLength() ?: 0
                // The attempt count comes from a request header; a missing header means 1, and a
                // value that is not a number makes toInt() throw, and that exception takes the
                // catch below.
                totalAttempts = response.raw().request.header("X-LH-ATTEMPT-NUMBER")?.toInt() ?: 1
                url = "$queryUrl"
                httpMethod = response.raw().request.method
                // Success needs both a 2xx status and a non-null body; a 2xx with a null body
                // drops through to the error path below.
                if (response.isSuccessful) {
                    logger.debug("Operation: $accion Fue Successfull:$requestId")
                    response.body()?.let {
                        // These are copied to differently named vals so the object's initializers
                        // refer to the recorded values and not to its own properties of the same
                        // name.
                        val capturedAttempts = totalAttempts
                        val capturedUrl = url
                        val capturedMethod = httpMethod
                        // This return leaves only the lambda, and its result goes back to
                        // measureHttpExecution along with the code, sizes and attempts just read.
                        return@measureHttpExecution object : IHttpCallBack<T> {
                            override val response = it
                            override val resultCode = responseCode
                            override val requestSizeInBytes = requestSize
                            override val responseSizeInBytes = responseSize
                            override val totalAttempts = capturedAttempts
                            override val url = capturedUrl
                            override val httpMethod = capturedMethod
                        }
                    }
                }

                // A body that can't be read is reported with the read's failure in its place.
                val errorBody = try {
                    response.errorBody()?.string()
                } catch (ex: Throwable) {
                    logger.debugStackTrace(ex)
                    ex.message
                }
                // Reports the failure with all the metadata read above, so status, sizes,
                // attempts, URL and method reach the exception.
                val throwMe = processErrorResponse(
                    operation = accion,
                    code = response.code(),
                    body = errorBody ?: "",
                    requestId = requestId,
                    headers = response.headers(),
                    requestSizeInBytes = requestSize,
                    responseSizeInBytes = responseSize,
                    totalAttempts = totalAttempts,
                    url = url,
                    httpMethod = httpMethod,
                    logger = logger
                )
                logger.debugStackTrace(throwMe)
                // This throw lands in the catch directly below; unless it matches one of the
                // listed types, it is rethrown there unchanged.
                throw throwMe
            } catch (ex: Throwable) {
                var throwMe: Throwable? = null
                // Logs the message, or a fixed fallback text when the exception has none.
                logger.error(ex.message ?: "ERROR_HTTP_7 Respuesta nula del servicio")

                when (ex) {
                    is SocketTimeoutException -> {
                        // A timeout carries no status code, sizes or URL, only the action and id.
                        throwMe = Exceptions.httpTimeOutException(
                            "El servidor no respondio en el tiempo esperado, verifica tu conexion a internet, Acción: $accion RequestId : $requestId"
                        )

                    }

                    is HttpException -> {
                        // Code, body and headers come from the exception's response, falling back
                        // to -1, the exception message, and empty headers; sizes and attempts are
                        // fixed at 0 and 1.
                        throwMe = processErrorResponse(
                            operation = accion,
                            code = ex.response()?.code() ?: -1,
                            body = ex.response()?.errorBody()?.string() ?: ex.message ?: "",
                            requestId = requestId,
                            headers = ex.response()?.headers() ?: Headers.headersOf(),
                            requestSizeInBytes = 0,
                            responseSizeInBytes = 0,
                            totalAttempts = 1,
                            url = url,
                            httpMethod = httpMethod,
                            logger = logger
                        )
                        responseCode = ex.response()?.code() ?: -1
                    }

                    is java.net.UnknownHostException, is java.net.ConnectException -> {
                        // An unknown host or refused connection is reported as code 404, with the
                        // exception message as the body.
                        throwMe = Exceptions.httpException(
                            code = 404,
                            body = ex.message ?: "",
                            requestId = requestId,
                            url = url,
                            httpMethod = httpMethod,
                            requestSizeInBytes = 0,
                            responseSizeInBytes = 0,
                            totalAttempts = 1
                        )
                    }

                    else -> {
                        throwMe = ex
                    }
                }
                logger.debugStackTrace(throwMe)

                if (throwMe != null) {
                    throw throwMe
                }
                throw Exceptions.send.ERROR_DUEADESCONOCIDA()
            }
        }
        // Reached only after success; the value measureHttpExecution returns becomes the response,
        // paired with the recorded status code.
        return SuccessfulResultOperation(response, responseCode)
    }

    /**
     * Builds, but does not throw, the exception for a failed reply; callers throw what it returns.
     */
    internal fun processErrorResponse(
        operation: String,
        code: Int,
        body: String,
        requestId: String,
        headers: Headers,
        requestSizeInBytes: Long,
        responseSizeInBytes: Long,
        totalAttempts: Int,
        url: String,
        httpMethod: String,
        logger: ILogSource
    ): Throwable {
        logger.error("Error for operation $operation Code $code BODY :$body")
        // A non-empty body is first read as JSON carrying an error code and message.
        return if (body.isNotEmpty()) {
            // For example, code 400 with body {"errorCode":12,"errorMessage":"x"} gives a coded
            // exception with 400, 12 and "x"; any parse failure, missing key or non-integer
            // errorCode goes to the catch and yields a plain HTTP exception with the raw body.
            try {
                val json = JSONObject(body)
                val errorCode = json.getInt("errorCode")
                val errorMessage = json.getString("errorMessage")
                val debugMessage = getDebugMessage(headers)
                Exceptions.httpWithErrorCodeException(
                    code = code,
                    errorCode = errorCode,
                    errorMessage = errorMessage,
                    requestId = requestId,
                    url = url,
                    httpMethod = httpMethod,
                    operation = operation,
                    debugMessage = debugMessage,
                    requestSizeInBytes = requestSizeInBytes,
                    responseSizeInBytes = responseSizeInBytes,
                    totalAttempts = totalAttempts
                )
            } catch (ex: Throwable) {
                Exceptions.httpException(
                    code = code,
                    body = body,
                    requestId = requestId,
                    url = url,
                    httpMethod = httpMethod,
                    requestSizeInBytes = requestSizeInBytes,
                    responseSizeInBytes = responseSizeInBytes,
                    totalAttempts = totalAttempts
                )
            }
        } else {
            // An empty body yields a fixed message that names the operation, so it still says
            // which call failed.
            Exceptions.httpException(
                code = code,
                body = "Se recibió una respuesta erronea sin cuerpo para la operacion $operation",
                requestId = requestId,
                url = url,
                httpMethod = httpMethod,
                requestSizeInBytes = requestSizeInBytes,
                responseSizeInBytes = responseSizeInBytes,
                totalAttempts = totalAttempts
            )
        }
    }

    /**
     * Returns the response-id header, or an empty string when it is absent or the lookup throws.
     */
    private fun getDebugMessage(headers: Headers): String {
        return try {
            headers["X-LH-Response-ID"] ?: ""
        } catch (ex: Throwable) {
            ""
        }
    }


}
