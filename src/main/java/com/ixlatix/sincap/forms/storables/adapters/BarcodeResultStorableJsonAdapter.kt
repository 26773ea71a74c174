/*
 * Converts BarcodeResultStorable, which holds three required strings, to and from a JSON object
 * with Moshi. fromJson accepts the keys in any order and skips unknown ones, and toJson writes all
 * three keys in a fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.BarcodeResultStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BarcodeResultStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BarcodeResultStorable>() {

  /**
   * The order of these names fixes the indices 0 to 2 used by fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rawValue", "format", "type")

  /**
   * This one string adapter serves rawValue, format and type alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rawValue")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("BarcodeResultStorable").append(')')
  }

  /**
   * Every field is required. A JSON null fails at once with unexpectedNull, and an absent key
   * fails with missingProperty after endObject. So {"rawValue":"x","format":"y"} fails on type.
   */
  override fun fromJson(reader: JsonReader): BarcodeResultStorable {
    var rawValue: String? = null
    var format: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> rawValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rawValue",
            "rawValue", reader)
        1 -> format = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format",
            "format", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BarcodeResultStorable(
        rawValue = rawValue ?: throw Util.missingProperty("rawValue", "rawValue", reader),
        format = format ?: throw Util.missingProperty("format", "format", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  /**
   * A null argument is refused here; writing a null needs a nullSafe() wrapper around this
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value_: BarcodeResultStorable?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rawValue")
    stringAdapter.toJson(writer, value_.rawValue)
    writer.name("format")
    stringAdapter.toJson(writer, value_.format)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
