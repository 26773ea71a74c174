/*
 * Converts DummyResponseDto to and from a JSON object whose only property is the string "text",
 * using Moshi. Reading matches names against a prebuilt options list and pulls the value through a
 * string adapter obtained once from the Moshi instance. Writing emits that same single property.
 */
package com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.converters

import com.ixlatix.sincap.services.httpservices.dtos.connectivitytests.DummyResponseDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DummyResponseDtoJsonAdapter(moshi: Moshi) :
  JsonAdapter<DummyResponseDto>() {
  /**
   * selectName returns 0 for "text" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "text")

  override fun toString(): String = "GeneratedJsonAdapter(DummyResponseDto)"

  override fun fromJson(reader: JsonReader): DummyResponseDto {
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for "text" throws instead of being stored. If "text" appears twice, the
        // later value wins.
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
            "text", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If no "text" key appeared, text is still null here and missingProperty is thrown.
    return DummyResponseDto(
      text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DummyResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
