/*
 * Declares the repository contract for form data sources: select lists looked up by hash, a
 * PreciosEspaciosDataSource for a brand id and delivery address, and an inventory list for a
 * delivery address id. Callers load all three server response sets at once through the suspending
 * setDataSources and then read them back through the synchronous getters. Every method takes an
 * ILogSource, and the repository is also an IStateControlledObject.
 */
package com.ixlatix.sincap.repositories.datasources

import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource
import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

interface IDataSourcesRepository : IStateControlledObject {

    /**
     * Returns the SelectItem list stored under the given hash, which matches a key of the
     * selectResponses map passed to setDataSources.
     */
    fun getSelectByHash(hash: String, logSource: ILogSource): List<SelectItem>

    fun getPreciosEspaciosDataSource(
        idMarca: Int,
        direccionEntrega: DireccionEntregaValueObject,
        logSource: ILogSource
    ): PreciosEspaciosDataSource

    fun getInventarioDataSource(idDireccionEntrega: Int, logSource: ILogSource): List<InventarioItem>

    /**
     * Takes all three response sets in one call. Inventario is null when no scheme uses one.
     */
    suspend fun setDataSources(
        selectResponses: Map<String, SelectDataSourceResponse>,
        preciosEspaciosResponses: Map<String, PreciosEspaciosDataSourceResponse>,
        inventario: InventarioDataSourceResponse?,
        logSource: ILogSource
    )
}
