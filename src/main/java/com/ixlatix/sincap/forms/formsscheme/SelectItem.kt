/*
 * Plain data value of three strings, llave, llavePadre and etiqueta, compared by content.
 */
package com.ixlatix.sincap.forms.formsscheme

data class SelectItem(
    val llave: String,
    val llavePadre: String,
    val etiqueta: String,
)
