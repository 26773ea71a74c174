/*
 * Holds the six JSON key names as private constants, visible only inside this file.
 */
package com.ixlatix.sincap.forms.models.preciosespacios.sync.adapters

private const val ID_MARCA = "IdMarca"

private const val ID_PRODUCTO = "IdProducto"

private const val IS_ANCHOR = "IsAnchor"

private const val PRECIO = "Precio"

private const val TOTAL_ESPACIOS = "TotalEspacios"

private const val ESPACIOS = "Espacios"
