/*
 * Converts an ImageValue to and from a JSON object with the keys file, filelength and hash, and
 * all three are required. fromJson reads the keys in any order through a name table. It hands each
 * value to a type adapter that Moshi supplies once in the constructor. The ImageValue is built
 * only after the closing brace, so a missing key is reported after the whole object is consumed.
 * toJson writes the same three keys in a fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.models.values.ImageValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ImageValueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImageValue>() {
  /**
   * Positions here must match the when branches in fromJson: file is 0, filelength is 1 and hash
   * is 2, and any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("file","filelength",
      "hash")

  /**
   * Serves both string fields, file and hash.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "file")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "filelength")

  /**
   * The capacity of 32 is the exact length of the result: 21 characters of prefix, 10 for
   * ImageValue and the closing parenthesis.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ImageValue").append(')') }

  public override fun fromJson(reader: JsonReader): ImageValue {
    reader.beginObject()
    var file_: String? = null
    var filelength: Int? = null
    var hash: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> file_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("file", "file",
            reader)
        1 -> filelength = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("filelength", "filelength", reader)
        2 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ImageValue(
        file_ ?: throw Util.missingProperty("file_", "file", reader),
        filelength ?: throw Util.missingProperty("filelength", "filelength", reader),
        hash ?: throw Util.missingProperty("hash", "hash", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ImageValue?) {
    // A null ImageValue is rejected outright, so a nullable slot needs the nullSafe wrapper named
    // in the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("file")
    stringAdapter.toJson(writer, value_.file)
    writer.name("filelength")
    intAdapter.toJson(writer, value_.fileLength)
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.endObject()
  }
}

private const val FILE: String = "file"

private const val FILE_LENGTH: String = "filelength"

private const val HASH: String = "hash"
