/*
 * Converts a MarcaStorable to and from a JSON object with the keys id, nombre, productos and
 * isAnchor, each required and non-null. fromJson reads the keys in any order and skips unknown
 * ones. Once the object is closed, it calls the constructor with named arguments. toJson writes
 * the four keys in a fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.preciosespacios.MarcaStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class MarcaStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MarcaStorable>() {
  /**
   * Key positions map to the when indices in fromJson: id is 0, nombre is 1, productos is 2 and
   * isAnchor is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id","nombre","productos",
      "isAnchor")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isAnchor")

  /**
   * The element type is the boxed Integer because a parameterized type argument cannot be a
   * primitive class.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "productos")

  /**
   * 35 is the exact length of the result: 21 prefix characters, 13 for MarcaStorable and one
   * parenthesis.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MarcaStorable").append(')') }

  public override fun fromJson(reader: JsonReader): MarcaStorable {
    reader.beginObject()
    var id: Int? = null
    var nombre: String? = null
    var productos: List<Int>? = null
    var isAnchor: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any of these keys ends the read with an exception rather than a default
        // value.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> nombre = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("nombre", "nombre", reader)
        2 -> productos = listOfIntAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("productos", "productos", reader)
        3 -> isAnchor = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isAnchor", "isAnchor", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Named arguments tie each value to its parameter, so reordering the MarcaStorable constructor
    // parameters does not swap fields here.
    return MarcaStorable(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
        productos = productos ?: throw Util.missingProperty("productos", "productos", reader),
        isAnchor = isAnchor ?: throw Util.missingProperty("isAnchor", "isAnchor", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MarcaStorable?) {
    // Writing a null MarcaStorable throws, so callers that allow null must wrap the adapter with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.name("productos")
    listOfIntAdapter.toJson(writer, value_.productos)
    writer.name("isAnchor")
    booleanAdapter.toJson(writer, value_.isAnchor)
    writer.endObject()
  }
}
