/*
 * Binds CheckVersionResponse to CheckVersionResponseJsonAdapter through
 * SingleTypeJsonAdapterFactory. The class only passes these two to its base.
 */
package com.ixlatix.sincap.services.httpservices.dtos.checkversion.adapters

import com.ixlatix.sincap.services.httpservices.dtos.checkversion.CheckVersionResponse
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class CheckVersionResponseJsonAdapterFactory : SingleTypeJsonAdapterFactory(CheckVersionResponse::class.java, ::CheckVersionResponseJsonAdapter)
