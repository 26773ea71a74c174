/*
 * Describes a data source by hash and command id; parametros defaults to null rather than an empty
 * list.
 */
package com.ixlatix.sincap.forms.formsscheme.datasource

data class DataSourceScheme(
    val hash: String,
    val dataSourceEmbebido: Boolean,
    val idComando: String,
    val parametros: List<DataSourceParameterScheme>? = null
)
