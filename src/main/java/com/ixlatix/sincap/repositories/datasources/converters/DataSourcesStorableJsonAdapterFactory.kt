/*
 * Binds DataSourcesStorable to DataSourcesStorableJsonAdapter by handing the class and the adapter
 * constructor to SingleTypeJsonAdapterFactory. The class adds no behaviour of its own.
 */
package com.ixlatix.sincap.repositories.datasources.converters

import com.ixlatix.sincap.repositories.datasources.storables.DataSourcesStorable
import com.ixlatix.sincap.services.serialization.SingleTypeJsonAdapterFactory

class DataSourcesStorableJsonAdapterFactory : SingleTypeJsonAdapterFactory(DataSourcesStorable::class.java, ::DataSourcesStorableJsonAdapter)
