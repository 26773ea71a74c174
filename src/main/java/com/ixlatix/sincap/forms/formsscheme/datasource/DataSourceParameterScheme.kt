/*
 * Holds one named parameter of a data source together with its string value.
 */
package com.ixlatix.sincap.forms.formsscheme.datasource

data class DataSourceParameterScheme(
    val nombre: String,
    val value: String
)
