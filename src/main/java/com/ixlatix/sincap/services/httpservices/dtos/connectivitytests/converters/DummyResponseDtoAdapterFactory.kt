/*
 * Binds DummyResponseDto, whose single field is text, to DummyResponseDtoJsonAdapter. The
 * factory's own name leaves out Json, unlike the adapter's.
 */
package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.converters

import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.DummyResponseDto
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class DummyResponseDtoAdapterFactory : SingleTypeJsonAdapterFactory(DummyResponseDto::class.java, ::DummyResponseDtoJsonAdapter)
