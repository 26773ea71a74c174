/*
 * Binds FileDataResponse to FileDataResponseJsonAdapter through SingleTypeJsonAdapterFactory, with
 * the adapter taken from this same package.
 */
package com.ixlatix.sincap.services.httpservices.dtos.uploadfile.converters

import com.ixlatix.sincap.services.httpservices.dtos.uploadfile.FileDataResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class FileDataResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(FileDataResponse::class.java, ::FileDataResponseJsonAdapter)
