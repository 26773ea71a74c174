/*
 * Fetches the space-prices data source for a DataSourceScheme, using a request id and bearer
 * token, and returns the Retrofit response.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import retrofit2.Response

internal suspend fun getPreciosEspaciosDatasourceResponse(
    client: ISinCapService,
    requestId : String,
    bearerToken: String,
    dataSourceScheme: DataSourceScheme): Response <PreciosEspaciosDataSourceResponse> {

    // A null client result throws an Exception, so callers get either a non-null Response or an
    // exception.
    return client.getPreciosEspaciosDatasource(requestId=requestId, authorization=bearerToken, datasource = dataSourceScheme)
        ?: throw Exception("Respuesta nula??")
}
