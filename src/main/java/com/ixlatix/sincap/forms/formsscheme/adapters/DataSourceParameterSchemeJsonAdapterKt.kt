/*
 * Private constants holding the JSON key names of a data source parameter.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

private const val NOMBRE = "Nombre"
private const val VALUE = "Value"
