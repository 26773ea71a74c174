package com.ixlatix.sincap.forms.models.preciosespacios

import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaProductoStorable
import java.math.BigDecimal

data class MarcaProducto(
    val marca: Marca,
    val producto: Producto,
    var precio: BigDecimal = BigDecimal.ZERO,
    var espacios: List<Espacio> = emptyList(),
    var totalEspaciosCount: Int? = null // null means use espacios.size, otherwise custom total
) {
    /**
     * Example: with three espacios, a count of 5 gives 5 and null gives 3. A count of 0 still
     * overrides.
     */
    val totalEspacios: Int
        get() = totalEspaciosCount ?: espacios.size
    /**
     * Stores totalEspaciosCount rather than totalEspacios, so null is not frozen into a number.
     */
    fun toStorable(): MarcaProductoStorable {
        return MarcaProductoStorable(
            marcaId = marca.id, // Store IDs instead of full objects
            productoId = producto.id,
            precio = precio,
            espacios = espacios.map { it.toStorable() },
            totalEspaciosCount = totalEspaciosCount // Preserve custom total
        )
    }
}
