/*
 * Converts a MarcaProductoStorable to and from a JSON object keyed marcaId, productoId, precio,
 * espacios and totalEspaciosCount. The first four keys are required and non-null, while
 * totalEspaciosCount may be absent or null. fromJson gathers values by key position in any order
 * and constructs the object after the closing brace. toJson writes the five keys in a fixed order
 * through the same adapters.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.preciosespacios.EspacioStorable
import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaProductoStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

public class MarcaProductoStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MarcaProductoStorable>() {
  private val options: JsonReader.Options = JsonReader.Options.of("marcaId","productoId","precio",
      "espacios","totalEspaciosCount")

  /**
   * This primitive int adapter is shared by marcaId and productoId, which are both required.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "marcaId")

  /**
   * Uses the boxed Integer type, so a JSON null is read as null for totalEspaciosCount.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "totalEspaciosCount")

  /**
   * precio goes through whatever adapter Moshi resolves for BigDecimal, so its JSON representation
   * is decided there.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "precio")

  private val listOfEspacioStorableAdapter: JsonAdapter<List<EspacioStorable>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EspacioStorable::class.java),
      emptySet(), "espacios")

  /**
   * 43 equals the length of the result: 21 prefix characters, 21 for MarcaProductoStorable and one
   * parenthesis.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("MarcaProductoStorable").append(')') }

  public override fun fromJson(reader: JsonReader): MarcaProductoStorable {
    reader.beginObject()
    var marcaId: Int? = null
    var productoId: Int? = null
    var precio: BigDecimal? = null
    var espacios: List<EspacioStorable>? = null
    var totalEspaciosCount: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> marcaId = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("marcaId", "marcaId", reader)
        1 -> productoId = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("productoId", "productoId", reader)
        2 -> precio = bigDecimalAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("precio", "precio", reader)
        3 -> espacios = listOfEspacioStorableAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("espacios", "espacios", reader)
        // This is unchecked: an explicit null and an absent key both leave totalEspaciosCount
        // null.
        4 -> totalEspaciosCount = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The arguments are positional and must follow the constructor order. Because marcaId and
    // productoId are both Int, reordering those constructor parameters would swap the values
    // without any compile error.
    return MarcaProductoStorable(
        marcaId ?: throw Util.missingProperty("marcaId", "marcaId", reader),
        productoId ?: throw Util.missingProperty("productoId", "productoId", reader),
        precio ?: throw Util.missingProperty("precio", "precio", reader),
        espacios ?: throw Util.missingProperty("espacios", "espacios", reader),
        totalEspaciosCount
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MarcaProductoStorable?) {
    // A null value is rejected outright, so nullable positions need the nullSafe wrapper named in
    // the message.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("marcaId")
    intAdapter.toJson(writer, value_.marcaId)
    writer.name("productoId")
    intAdapter.toJson(writer, value_.productoId)
    writer.name("precio")
    bigDecimalAdapter.toJson(writer, value_.precio)
    writer.name("espacios")
    listOfEspacioStorableAdapter.toJson(writer, value_.espacios)
    writer.name("totalEspaciosCount")
    nullableIntAdapter.toJson(writer, value_.totalEspaciosCount)
    writer.endObject()
  }
}

private const val ESPACIOS: String = "espacios"

private const val MARCA_ID: String = "marcaId"

private const val PRECIO: String = "precio"

private const val PRODUCTO_ID: String = "productoId"

private const val TOTAL_ESPACIOS_COUNT: String = "totalEspaciosCount"
