/*
 * Binds SelectDataSourceResponse to SelectDataSourceResponseJsonAdapter by handing both to
 * SingleTypeJsonAdapterFactory, with the adapter resolved from this package.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.select.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class SelectDataSourceResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(SelectDataSourceResponse::class.java, ::SelectDataSourceResponseJsonAdapter)
