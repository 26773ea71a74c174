/*
 * Declares a state-controlled factory that hands out Retrofit instances, one getter per request
 * kind, each built for a caller-supplied log source. A base URL is set through setBaseUrl and read
 * back through basUrl. Every request getter shares one contract: it takes a log source and
 * declares KeyManagementException and NoSuchAlgorithmException. The final method differs because
 * it takes a ready OkHttpClient and Moshi instead.
 */
package com.ixlatix.sincap.services.httpservices.infra

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

interface IRetrofitFactory: IStateControlledObject {
    /**
     * The log source is passed alongside the URL, so setting it can be logged; nothing in the
     * interface ties this call's order to the getters.
     */
    fun setBaseUrl(baseUrl: String, logSource: ILogSource)
    /**
     * The interface exposes it read-only, and setBaseUrl is the only declared way to change it.
     */
    val basUrl: String
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForDummyRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForLoginRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForCheckVersionRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForSincronizarVisita(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetInventario(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForAgendarRequest(logSource: ILogSource): Retrofit

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetRutaDia(logSource: ILogSource): Retrofit

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetGruposDireccionesEntregaRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetDireccionesEntregaAgendadasRequest(logSource: ILogSource): Retrofit

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetPreciosEspaciosDatasourceRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetSelect(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForGetRutaDiaEstatus(logSource: ILogSource): Retrofit


    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForCerrarRutaRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForDataEchoRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForResponseEchoRequest(logSource: ILogSource): Retrofit
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitForSincronizarGpsRequest(logSource: ILogSource): Retrofit
    /**
     * Lacks the "For" in its name that its siblings have, but keeps the same log source parameter
     * and thrown exceptions.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun getRetrofitUploadFileRequest(logSource: ILogSource): Retrofit


    /**
     * Unlike every getter above, it receives an already built OkHttpClient and Moshi instead of a
     * log source and declares no checked exceptions.
     */
    fun getRetrofitForScalarValuesInternal(
            okHttpClient: OkHttpClient,
            moshi: Moshi): Retrofit
}
