/*
 * Builds a Retrofit instance for each kind of backend request, each time pairing an OkHttpClient
 * from the injected client factory with a request-specific Moshi from MoshiFactory. The base URL
 * is held here and is read each time a Retrofit is built, so setBaseUrl affects only instances
 * built after it is called. A companion-held instance lets callers share one factory per process.
 * Most builders register the scalars converter ahead of Moshi; only the response-echo and
 * data-echo builders use Moshi alone.
 */
package com.ixlatix.sincap.services.httpservices.infra

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.squareup.moshi.Moshi
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Implementation of [IRetrofitFactory].
 * This implementation is set as a singleton using double check method plus 'synchronized'.
 *
 * @param okHttpClientFactory Used to get an instance of [OkHttpClient].
 * @see [RetrofitFactory.getInstance]
 */
class RetrofitFactory(private val okHttpClientFactory: IOkHttpClientFactory) : IRetrofitFactory {

    /**
     * Only setBaseUrl names its log source with this value; the request builders pass the literal
     * "RetrofitFactory" to createLogSource instead.
     */
    private val logSourceName = RetrofitFactory::class.java.simpleName
    companion object {
        /**
         * Volatile makes the write inside the synchronized block visible to other threads, so the
         * unlocked first read in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: RetrofitFactory? = null

        /**
         * Getting a [RetrofitFactory] instance as a singleton using double check method plus 'synchronized'.
         *
         * @param okHttpClientFactory Used to get an instance of [OkHttpClient].
         */
        fun getInstance(okHttpClientFactory: IOkHttpClientFactory): IRetrofitFactory {
            // The fast path skips the lock once an instance exists, and the argument is then
            // ignored: if the first call passes factory A and a later call passes factory B, both
            // get the instance built with A.
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two instances; apply stores the new object before it
                // is returned.
                instance ?: RetrofitFactory(okHttpClientFactory).apply { instance = this }
            }
        }
    }

    /**
     * Each read creates a fresh flow that already holds true and never changes, so collectors get
     * true at once and never observe a not-loaded state.
     */
    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    /**
     * Retrofit.Builder.baseUrl rejects a URL whose path does not end in '/', so any replacement
     * passed to setBaseUrl must keep the trailing slash.
     */
    private var baseUrl: String = "https://ws.backend.example/wssincap/"
    /**
     * Nothing is validated here; a malformed URL is stored as is and fails only when a later
     * builder call passes it to Retrofit.Builder.baseUrl.
     */
    override fun setBaseUrl(
        baseUrl: String,
        logSource: ILogSource
    ) {
        // The log line shows the incoming value before it replaces the current one.
        logSource.createLogSource(logSourceName).information("Setting new base Url: $baseUrl")
        this.baseUrl = baseUrl
    }

    /**
     * Read-only view of the URL that the next built Retrofit will use.
     */
    override val basUrl: String
        get() = baseUrl

    /**
     * None of the code in this class throws these exceptions itself; they are declared so that
     * Java callers must handle them.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForResponseEchoRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        // A client is requested from the factory on every call; whether that client is new or
        // reused depends on the factory, not on this class.
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForResponseCodeRequest()
        // The URL logged here is the same field that the builder reads a moment later.
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForDataEchoRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForDataEchoRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForLoginRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForLoginRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForCheckVersionRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForCheckVersion()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetRutaDiaEstatus(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForRutaDiaEstatus()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetRutaDia(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForRutaDiaRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForDummyRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForDummyResponse()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetInventario(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForGetInventarioDataSourceRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetSelect(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForGetSelectDataSourceRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetPreciosEspaciosDatasourceRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForGetPreciosEspaciosDatasourceRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetGruposDireccionesEntregaRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForGetGruposDireccionesEntregaRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForGetDireccionesEntregaAgendadasRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForGetDireccionesEntregaAgendadasRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForAgendarRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForAgendarRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForSincronizarGpsRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForSincronizarGpsRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForSincronizarVisita(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForSincronizarVisitaRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitForCerrarRutaRequest(logSource: ILogSource): Retrofit {
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource)
        val moshi = MoshiFactory.getMoshiForCerrarRutaRequest()
        logSourceLocal.debug("Server : $baseUrl")
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun getRetrofitUploadFileRequest(logSource: ILogSource): Retrofit {
        // This is the only builder that calls the two-argument getHttpClient overload, passing
        // 1000; every other builder calls the single-argument form. The Retrofit is then built the
        // same scalar-first way.
        val logSourceLocal = logSource.createLogSource("RetrofitFactory")
        // Longer timeout for file uploads
        val okHttpClient = okHttpClientFactory.getHttpClient(logSource, 1000)
        // The upload Moshi instance is paired with the client built above, so only this builder
        // combines the upload adapters with that overload.
        val moshi = MoshiFactory.getMoshiForUploadFileRequest()
        logSourceLocal.debug("Server : $baseUrl")
        // The base URL is read again here when the Retrofit is built, so the instance returned
        // uses the current value of the field.
        return getRetrofitForScalarValuesInternal(okHttpClient,moshi)
    }

    /**
     * Creates an instance of [Retrofit].
     * The [okHttpClient] a defined baseUrl and a [MoshiConverterFactory]
     * using a passed [moshi] are part of the configuration of the [Retrofit] instance.
     *
     * @param okHttpClient The HTTP client for the Retrofit instance.
     * @param moshi To handle data as [MoshiConverterFactory].
     * @return an instance of [Retrofit].
     */
    private fun getRetrofitInternal(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * Creates an instance of [Retrofit].
     * The [okHttpClient] a defined baseUrl, a [ScalarsConverterFactory] and a [MoshiConverterFactory]
     * using a passed [moshi] are part of the configuration of the [Retrofit] instance.
     *
     * @param okHttpClient The HTTP client for the Retrofit instance.
     * @param moshi To handle data as [MoshiConverterFactory].
     * @return an instance of [Retrofit].
     */
    override fun getRetrofitForScalarValuesInternal(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
}
