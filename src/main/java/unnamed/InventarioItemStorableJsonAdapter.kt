/*
 * Converts InventarioItemStorable to and from a JSON object with Moshi, mapping nine JSON keys to
 * its properties. The constructor gets per-type adapters from Moshi once, and both directions
 * reuse them. fromJson accepts keys in any order, skips unknown ones, and builds the object only
 * after the whole JSON object has been read. toJson always writes all nine keys in a fixed order.
 * Every key except Upc must be present and non-null when reading.
 */
package unnamed

import com.ixlatix.sincap.forms.storables.InventarioItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

private const val CANTIDAD = "Cantidad"
private const val CANTIDAD_CENTRO_DISTRIBUCION = "CantidadCentroDistribucion"
private const val CANTIDAD_EXISTENTE = "CantidadExistente"
private const val CANTIDAD_ORDENES = "CantidadOrdenes"
/**
 * The key keeps the spelling Trancito while the property is cantidadTransito, so changing this
 * string changes the wire format.
 */
private const val CANTIDAD_TRANCITO = "CantidadTrancito"
private const val ID_DIRECCION_ENTREGA = "IdDireccionEntrega"
private const val ID_PRODUCTO = "IdProducto"
private const val PRODUCTO = "Producto"
private const val UPC = "Upc"

class InventarioItemStorableJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InventarioItemStorable>() {
  /**
   * selectName returns a key's position in this list (IdDireccionEntrega is 0, Upc is 8), so
   * reordering it requires renumbering the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(ID_DIRECCION_ENTREGA, ID_PRODUCTO,
      CANTIDAD_EXISTENTE, CANTIDAD_TRANCITO, CANTIDAD_CENTRO_DISTRIBUCION, CANTIDAD_ORDENES,
      CANTIDAD, PRODUCTO, UPC)

  /**
   * One adapter serves all seven Int fields; the last argument only names a property for Moshi's
   * messages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), ID_DIRECCION_ENTREGA)

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), PRODUCTO)

  /**
   * Same element type as stringAdapter, but used only for Upc, whose value may be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), UPC)

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("InventarioItemStorable").append(')') }

  /**
   * Each local starts as null so that a key absent from the JSON can be told apart from one that
   * was read. If a key appears twice, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): InventarioItemStorable {
    reader.beginObject()
    var idDireccionEntrega: Int? = null
    var idProducto: Int? = null
    var cantidadExistente: Int? = null
    var cantidadTransito: Int? = null
    var cantidadCentroDistribucion: Int? = null
    var cantidadOrdenes: Int? = null
    var cantidad: Int? = null
    var descripcionProducto: String? = null
    var upc: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null here fails at once through unexpectedNull, rather than being left
        // for the missing-property check below.
        0 -> idDireccionEntrega = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("IdDireccionEntrega",
            ID_DIRECCION_ENTREGA, reader)
        1 -> idProducto = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("IdProducto",
            ID_PRODUCTO, reader)
        2 -> cantidadExistente = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("CantidadExistente", CANTIDAD_EXISTENTE, reader)
        3 -> cantidadTransito = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("CantidadTrancito",
            CANTIDAD_TRANCITO, reader)
        4 -> cantidadCentroDistribucion = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("CantidadCentroDistribucion", CANTIDAD_CENTRO_DISTRIBUCION,
                reader)
        5 -> cantidadOrdenes = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("CantidadOrdenes", CANTIDAD_ORDENES, reader)
        6 -> cantidad = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("Cantidad",
            CANTIDAD, reader)
        7 -> descripcionProducto = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("Producto",
            PRODUCTO, reader)
        // An explicit null and an absent Upc key both leave upc null; neither case throws.
        8 -> upc = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is closed before the required fields are checked, so a missingProperty error is
    // raised only after all keys were seen.
    reader.endObject()
    return InventarioItemStorable(
        idDireccionEntrega = idDireccionEntrega ?: throw Util.missingProperty("IdDireccionEntrega",
            ID_DIRECCION_ENTREGA, reader),
        idProducto = idProducto ?: throw Util.missingProperty("IdProducto", ID_PRODUCTO, reader),
        cantidadExistente = cantidadExistente ?: throw
            Util.missingProperty("CantidadExistente", CANTIDAD_EXISTENTE, reader),
        cantidadTransito = cantidadTransito ?: throw
            Util.missingProperty("CantidadTrancito", CANTIDAD_TRANCITO, reader),
        cantidadCentroDistribucion = cantidadCentroDistribucion ?: throw
            Util.missingProperty("CantidadCentroDistribucion", CANTIDAD_CENTRO_DISTRIBUCION, reader),
        cantidadOrdenes = cantidadOrdenes ?: throw
            Util.missingProperty("CantidadOrdenes", CANTIDAD_ORDENES, reader),
        cantidad = cantidad ?: throw Util.missingProperty("Cantidad", CANTIDAD, reader),
        descripcionProducto = descripcionProducto ?: throw Util.missingProperty("Producto", PRODUCTO,
            reader),
        upc = upc
    )
  }

  /**
   * Writes no null object itself; a null value throws, and callers must wrap the adapter with
   * nullSafe to write one.
   */
  override fun toJson(writer: JsonWriter, value_: InventarioItemStorable?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name(ID_DIRECCION_ENTREGA)
    intAdapter.toJson(writer, value_.idDireccionEntrega)
    writer.name(ID_PRODUCTO)
    intAdapter.toJson(writer, value_.idProducto)
    writer.name(CANTIDAD_EXISTENTE)
    intAdapter.toJson(writer, value_.cantidadExistente)
    writer.name(CANTIDAD_TRANCITO)
    intAdapter.toJson(writer, value_.cantidadTransito)
    writer.name(CANTIDAD_CENTRO_DISTRIBUCION)
    intAdapter.toJson(writer, value_.cantidadCentroDistribucion)
    writer.name(CANTIDAD_ORDENES)
    intAdapter.toJson(writer, value_.cantidadOrdenes)
    writer.name(CANTIDAD)
    intAdapter.toJson(writer, value_.cantidad)
    writer.name(PRODUCTO)
    stringAdapter.toJson(writer, value_.descripcionProducto)
    writer.name(UPC)
    // A null upc is passed to the nullable adapter, so the Upc name is still written before it.
    nullableStringAdapter.toJson(writer, value_.upc)
    writer.endObject()
  }
}
