/*
 * Converts SelectItem objects to and from JSON objects keyed Llave, LlavePadre and Etiqueta.
 * Reading gathers the three values in any order and skips unknown keys. Llave and Etiqueta are
 * required, while LlavePadre is optional and defaults to an empty string. Writing always emits all
 * three keys and rejects a null value.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SelectItemJsonAdapter(moshi: Moshi) : JsonAdapter<SelectItem>() {
  /**
   * Key matching is case-sensitive, so a lowercase "llave" falls to the -1 branch, is skipped, and
   * leaves Llave missing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Llave", "LlavePadre", "Etiqueta")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "llave")

  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "LlavePadre")

  /**
   * The capacity 32 is exactly the length of "GeneratedJsonAdapter(SelectItem)": 21 + 10 + 1.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SelectItem").append(')')
    }

  override fun fromJson(reader: JsonReader): SelectItem {
    var llave: String? = null
    var llavePadre: String? = null
    var etiqueta: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> llave = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("llave", "Llave", reader)
        1 -> llavePadre = nullableStringAdapter.fromJson(reader)
        2 -> etiqueta = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("etiqueta", "Etiqueta", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent LlavePadre key, or a null from its adapter, becomes "", so an object read from
    // {"Llave":"a","Etiqueta":"b"} is written back with "LlavePadre":"" added.
    return SelectItem(
        llave = llave ?: throw Util.missingProperty("llave", "Llave", reader),
        llavePadre = llavePadre ?: "",
        etiqueta = etiqueta ?: throw Util.missingProperty("etiqueta", "Etiqueta", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value: SelectItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Llave")
    stringAdapter.toJson(writer, value.llave)
    writer.name("LlavePadre")
    stringAdapter.toJson(writer, value.llavePadre)
    writer.name("Etiqueta")
    stringAdapter.toJson(writer, value.etiqueta)
    writer.endObject()
  }
}
