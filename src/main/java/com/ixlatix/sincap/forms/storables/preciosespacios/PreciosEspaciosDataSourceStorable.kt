/*
 * Holds stored productos and marcas and builds a PreciosEspaciosDataSource by calling each
 * element's own toModel.
 */
package com.ixlatix.sincap.forms.storables.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosDataSource

data class PreciosEspaciosDataSourceStorable(
    val productos: List<ProductoStorable>,
    val marcas: List<MarcaStorable>
) {
    /**
     * Output lists keep the input order, and empty inputs give empty lists. Marcas keep their
     * product ids as plain integers, and no MarcaProductoStorable is converted here.
     */
    fun toModel(): PreciosEspaciosDataSource {
        // Convert Productos and Marcas first
        val productos = this.productos.map { it.toModel() }
        val marcas = this.marcas.map { it.toModel() }

        // Return the PreciosEspaciosDataSource
        return PreciosEspaciosDataSource(
            productos = productos,
            marcas = marcas
        )
    }
}
