/*
 * Loads a select-type data source defined by a DataSourceScheme through the service client and
 * returns the Retrofit response.
 */
package com.ixlatix.sincap.services.httpservices

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import retrofit2.Response

internal suspend fun getSelectDataSourceResponse(
    client: ISinCapService,
    requestId : String,
    bearerToken: String,
    dataSourceScheme: DataSourceScheme
):  Response <SelectDataSourceResponse> {

    // Only null is handled here; the Response is returned without any check of its status.
    return client.getSelectDataSource(requestId=requestId, authorization=bearerToken, datasource = dataSourceScheme)
        ?: throw Exception("Respuesta nula??")

}
