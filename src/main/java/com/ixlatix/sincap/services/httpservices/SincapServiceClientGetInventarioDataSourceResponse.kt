/*
 * Asks the service client for an inventory data source described by a DataSourceScheme and returns
 * the Retrofit response as is.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import retrofit2.Response

/**
 ** Se obtiene el Response<InventarioDataSourceResponse> del servicio
 **/

internal suspend fun getInventarioDataSourceResponse(
    client: ISinCapService,
    requestId : String,
    bearerToken: String,
    dataSourceScheme: DataSourceScheme): Response <InventarioDataSourceResponse> {

    // The scheme is passed through unchanged; only a null result is intercepted, and it becomes an
    // Exception.
    return client.getInventarioDataSource(requestId=requestId, authorization=bearerToken, datasource = dataSourceScheme)
        ?: throw Exception("Respuesta nula??")
}
