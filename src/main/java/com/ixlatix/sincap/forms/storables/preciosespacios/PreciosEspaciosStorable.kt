/*
 * Rebuilds a PreciosEspaciosModel from stored data: brands, products and the door, level and front
 * counts go into the constructor, then each stored marca-producto entry is applied to the built
 * model through setProductoEspacios, in list order. The planogramaEnabled flag decides which value
 * type every entry becomes, so stored entries must hold the fields that the flag's branch reads.
 */
package com.ixlatix.sincap.forms.storables.preciosespacios

import com.ixlatix.sincap.forms.models.preciosespacios.PreciosEspaciosModel
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosValue
import com.ixlatix.sincap.forms.models.values.PreciosEspaciosWithPlanogramaValue

/**
 * Datos almacenados del formulario de tipo PreciosEspacios; toModel los convierte al modelo.
 */
data class PreciosEspaciosStorable(
  val marcas: List<MarcaStorable>,
  val productos: List<ProductoStorable>,
  val planogramaEnabled: Boolean,
  val marcaProductos: List<MarcaProductoStorable>,
  val puertas: Int,
  val niveles: Int,
  val frentes: Int,
) {

  fun toModel(): PreciosEspaciosModel {
    val model = PreciosEspaciosModel(
      marcas = marcas.map { it.toModel() },
      productos = productos.map { it.toModel() },
      planogramaEnabled = planogramaEnabled,
      puertas = puertas,
      niveles = niveles,
      frentes = frentes
    )
    marcaProductos.forEach { marcaProducto ->
      if (planogramaEnabled)
        // With the planogram on, each entry keeps its own list of spaces converted to models;
        // otherwise only totalEspaciosCount is used, and a null count throws NullPointerException.
        model.setProductoEspacios(
          PreciosEspaciosWithPlanogramaValue(
            marcaId = marcaProducto.marcaId,
            productoId = marcaProducto.productoId,
            precio = marcaProducto.precio,
            espacios = marcaProducto.espacios.map { it.toModel() }
          ))
      else
        model.setProductoEspacios(
          PreciosEspaciosValue(
            marcaId = marcaProducto.marcaId,
            productoId = marcaProducto.productoId,
            precio = marcaProducto.precio,
            espaciosCount = marcaProducto.totalEspaciosCount!!
          ))
    }
    return model
  }
}
