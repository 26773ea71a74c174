/*
 * Converts PreciosEspacioSyncItem to and from a JSON object with capitalized keys such as IdMarca
 * and Precio, using Moshi. Reading matches each key against a prebuilt options table and decodes
 * its value with a delegate adapter. The last value seen for each field is kept in a local, and
 * only after the object closes does the code check that all six fields arrived. Writing emits the
 * six keys in a fixed order through the same delegates. The delegates are resolved once from the
 * Moshi instance at construction and then reused on every call.
 */
package com.ixlatix.sincap.forms.models.preciosespacios.sync.adapters

import com.ixlatix.sincap.forms.models.preciosespacios.sync.PreciosEspacioSyncItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class PreciosEspacioSyncItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PreciosEspacioSyncItem>() {
  /**
   * selectName returns the index of a key in this list, so the when branches 0 to 5 in fromJson
   * must follow this exact order; reordering the strings alone would store values in the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("IdMarca", "IdProducto",
      "IsAnchor", "Precio", "TotalEspacios", "Espacios")

  /**
   * One adapter is shared by all three integer fields, IdMarca, IdProducto and TotalEspacios.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "IdMarca")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "IsAnchor")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "Precio")

  /**
   * The inner element type is the boxed Integer, because generic lists cannot hold primitive int.
   */
  private val listOfListOfIntAdapter: JsonAdapter<List<List<Int>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java,
      Int::class.javaObjectType)), emptySet(), "Espacios")

  /**
   * The capacity of 44 is exactly the length of the resulting text: 21 + 22 + 1 characters.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("PreciosEspacioSyncItem").append(')') }

  override fun fromJson(reader: JsonReader): PreciosEspacioSyncItem {
    // A null here means the key has not been seen yet; if a key is repeated in the input, the
    // later value overwrites the earlier one.
    var IdMarca: Int? = null
    var IdProducto: Int? = null
    var IsAnchor: Boolean? = null
    var Precio: BigDecimal? = null
    var TotalEspacios: Int? = null
    var Espacios: List<List<Int>>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a known field throws at once instead of being treated as
        // absent.
        0 -> IdMarca = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("IdMarca", "IdMarca",
            reader)
        1 -> IdProducto = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("IdProducto",
            "IdProducto", reader)
        2 -> IsAnchor = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("IsAnchor",
            "IsAnchor", reader)
        3 -> Precio = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("Precio",
            "Precio", reader)
        4 -> TotalEspacios = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("TotalEspacios",
            "TotalEspacios", reader)
        5 -> Espacios = listOfListOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "Espacios", "Espacios", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, including nested arrays or objects, so the reader
          // stays positioned at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field never seen throws missingProperty here, checked in argument order; for example,
    // input with only IdMarca and Precio fails at idProducto.
    return PreciosEspacioSyncItem(
        idMarca = IdMarca ?: throw Util.missingProperty("IdMarca", "IdMarca", reader),
        idProducto = IdProducto ?: throw Util.missingProperty("IdProducto", "IdProducto", reader),
        isAnchor = IsAnchor ?: throw Util.missingProperty("IsAnchor", "IsAnchor", reader),
        precio = Precio ?: throw Util.missingProperty("Precio", "Precio", reader),
        totalEspacios = TotalEspacios ?: throw Util.missingProperty("TotalEspacios", "TotalEspacios",
            reader),
        espacios = Espacios ?: throw Util.missingProperty("Espacios", "Espacios", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PreciosEspacioSyncItem?) {
    // A null value is rejected rather than written as JSON null; wrapping this adapter with
    // nullSafe() allows null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written with the same spelling that fromJson matches, so the output reads back
    // through this adapter.
    writer.beginObject()
    writer.name("IdMarca")
    intAdapter.toJson(writer, value.idMarca)
    writer.name("IdProducto")
    intAdapter.toJson(writer, value.idProducto)
    writer.name("IsAnchor")
    booleanAdapter.toJson(writer, value.isAnchor)
    writer.name("Precio")
    bigDecimalAdapter.toJson(writer, value.precio)
    writer.name("TotalEspacios")
    intAdapter.toJson(writer, value.totalEspacios)
    writer.name("Espacios")
    listOfListOfIntAdapter.toJson(writer, value.espacios)
    writer.endObject()
  }
}
