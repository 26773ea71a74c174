/*
 * Converts RutaDiaStorable to and from a JSON object holding one field, rutaDiaResponse, handing
 * that field's value to a nullable adapter obtained from the given Moshi instance. Reading fills
 * the field by matching its name and skips every other key, while writing emits just that one
 * field.
 */
package com.ixlatix.sincap.repositories.rutadia.storables.adapters

import com.ixlatix.sincap.repositories.rutadia.storables.RutaDiaStorable
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.RutaDiaResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A JsonAdapter for [RutaDiaStorable] with the following signature:
 * ```
 * data class RutaDiaStorable(
 *     val rutaDiaResponse: RutaDiaResponse?
 * )
 * ```
 */
public class RutaDiaStorableJsonAdapter(moshi: Moshi) : JsonAdapter<RutaDiaStorable>() {
  /**
   * Index 0 of these options is what selectName returns for the rutaDiaResponse key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rutaDiaResponse")

  private val nullableRutaDiaResponseAdapter: JsonAdapter<RutaDiaResponse?> =
      moshi.adapter(RutaDiaResponse::class.java, emptySet(), "rutaDiaResponse")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RutaDiaStorable").append(')')
  }

  public override fun fromJson(reader: JsonReader): RutaDiaStorable {
    // Stays null when the key is absent, so an empty object yields a storable with no response.
    var rutaDiaResponse: RutaDiaResponse? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means a name outside the options; skipping both name and value keeps
      // unknown keys from failing the read.
      when (reader.selectName(options)) {
        0 -> rutaDiaResponse = nullableRutaDiaResponseAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RutaDiaStorable(
        rutaDiaResponse = rutaDiaResponse
    )
  }

  public override fun toJson(writer: JsonWriter, value: RutaDiaStorable?) {
    // The adapter itself never writes null; callers needing null support must wrap it with
    // nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rutaDiaResponse")
    nullableRutaDiaResponseAdapter.toJson(writer, value.rutaDiaResponse)
    writer.endObject()
  }
}
