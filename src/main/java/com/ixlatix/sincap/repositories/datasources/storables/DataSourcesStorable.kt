/*
 * Holds stored data-source responses: select and precios-espacios responses keyed by string, plus
 * one optional inventario response.
 */
package com.ixlatix.sincap.repositories.datasources.storables

import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse

/**
 * Both maps are mutable behind val properties, so holders can change entries in place;
 * inventarioDataSource is null when no inventario response is held.
 */
data class DataSourcesStorable(val selectDataSource: MutableMap<String, SelectDataSourceResponse>,
                               val preciosEspaciosDataSource: MutableMap<String, PreciosEspaciosDataSourceResponse>,
                               val inventarioDataSource: InventarioDataSourceResponse?)
