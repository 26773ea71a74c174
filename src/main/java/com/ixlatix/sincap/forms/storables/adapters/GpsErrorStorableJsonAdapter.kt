/*
 * Converts a GpsErrorStorable, an integer code and a message string, to and from JSON. Both keys
 * are required and neither may be null, and unknown keys are skipped on reading.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.GpsErrorStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GpsErrorStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GpsErrorStorable>() {
  /**
   * Index 0 is code and index 1 is message, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType ?: Int::class.java, emptySet(),
      "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

  override fun toString(): String = "GeneratedJsonAdapter(GpsErrorStorable)"

  /**
   * Keys may come in either order; if one repeats, its last value is used.
   */
  override fun fromJson(reader: JsonReader): GpsErrorStorable {
    var code: Int? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
      }
    }
    reader.endObject()
    // Throws on the first absent key in argument order, so with both keys absent the error names
    // code.
    return GpsErrorStorable(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  /**
   * Rejects null; use nullSafe to write a nullable GpsErrorStorable.
   */
  override fun toJson(writer: JsonWriter, value_: GpsErrorStorable?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
