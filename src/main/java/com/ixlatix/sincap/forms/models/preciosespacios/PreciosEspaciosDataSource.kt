/*
 * Groups the product and brand lists and converts each element, in list order, through its own
 * toStorable into one PreciosEspaciosDataSourceStorable.
 */
package com.ixlatix.sincap.forms.models.preciosespacios

import com.ixlatix.sincap.forms.storables.preciosespacios.PreciosEspaciosDataSourceStorable

data class PreciosEspaciosDataSource(
    val productos: List<Producto>,
    val marcas: List<Marca>,
) {
    fun toStorable(): PreciosEspaciosDataSourceStorable {
        return PreciosEspaciosDataSourceStorable(
            productos = productos.map { it.toStorable() },
            marcas = marcas.map { it.toStorable() },
        )
    }
}
