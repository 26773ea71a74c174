/*
 * Groups the data source schemes to sync: two string-keyed mutable maps plus one replaceable,
 * nullable inventario scheme.
 */
package com.ixlatix.sincap.repositories.rutadia.valueobjects

import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme

data class DataSourcesSchemesToSync(
    val selects: MutableMap<String, DataSourceScheme>,
    var inventario: DataSourceScheme?,
    val preciosEspacios: MutableMap<String, DataSourceScheme>
)
