/*
 * Stored pairing of a marca id and a producto id with a price, spaces and an optional total count.
 * toModel resolves both ids against lists of already built models.
 */
package com.ixlatix.sincap.forms.storables.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.forms.models.preciosespacios.MarcaProducto
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import java.math.BigDecimal

data class MarcaProductoStorable(
    val marcaId: Int,
    val productoId: Int,
    val precio: BigDecimal,
    val espacios: List<EspacioStorable>,
    val totalEspaciosCount: Int?
) {
    /**
     * find returns the first match, so with duplicate ids the first entry wins. An id not found in
     * its list throws IllegalArgumentException, with marca checked before producto. Spaces are
     * converted in order, and totalEspaciosCount is passed on unchanged, null included.
     */
    fun toModel(marcas: List<Marca>, productos: List<Producto>): MarcaProducto {
        val marca =
            marcas.find { it.id == marcaId } ?: throw IllegalArgumentException("Marca with id $marcaId not found")
        val producto = productos.find { it.id == productoId }
            ?: throw IllegalArgumentException("Producto with id $productoId not found")

        return MarcaProducto(
            marca = marca,
            producto = producto,
            precio = precio,
            espacios = espacios.map { it.toModel() },
            totalEspaciosCount = totalEspaciosCount
        )
    }
}
