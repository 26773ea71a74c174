/*
 * Converts a ConfiguracionDto to and from a JSON object with the keys maxPhotoQuality,
 * gpsEncendido and elapsoTickGeoposicion. fromJson matches each key against the prepared options
 * and reads its value with the int or boolean delegate from the Moshi instance. It builds the DTO
 * only after the object closes, so all three keys must have appeared. toJson writes the same keys
 * through the same delegates, so fromJson can read its output back.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.ConfiguracionDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Implementación custom del JsonAdapter de [ConfiguracionDto].
 *
 * Este adaptador sigue el esquema del método fromJson() generado por Moshi.
 */
class ConfiguracionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ConfiguracionDto>() {

  /**
   * The index order here is what the when branches in fromJson rely on: selectName returns 0 for
   * maxPhotoQuality, 1 for gpsEncendido and 2 for elapsoTickGeoposicion. Reordering this list
   * without renumbering those branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "maxPhotoQuality", "gpsEncendido", "elapsoTickGeoposicion")

  private val intAdapter: JsonAdapter<Int> =
    moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "maxPhotoQuality")
  private val booleanAdapter: JsonAdapter<Boolean> =
    moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "gpsEncendido")

  /**
   * The capacity of 38 is the exact length of the result: 21 characters for
   * "GeneratedJsonAdapter(", 16 for "ConfiguracionDto" and 1 for ")".
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("ConfiguracionDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ConfiguracionDto {
    // A null local means the key has not been read yet. A repeated key overwrites the earlier
    // value, so the last one wins.
    var maxPhotoQuality: Int? = null
    var gpsEncendido: Boolean? = null
    var elapsoTickGeoposicion: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> maxPhotoQuality = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("maxPhotoQuality", "maxPhotoQuality", reader)
        1 -> gpsEncendido = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("gpsEncendido", "gpsEncendido", reader)
        2 -> elapsoTickGeoposicion = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("elapsoTickGeoposicion", "elapsoTickGeoposicion", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfiguracionDto(
      maxPhotoQuality = maxPhotoQuality ?: throw
          Util.missingProperty("maxPhotoQuality", "maxPhotoQuality", reader),
      gpsEncendido = gpsEncendido ?: throw
          Util.missingProperty("gpsEncendido", "gpsEncendido", reader),
      elapsoTickGeoposicion = elapsoTickGeoposicion ?: throw
          Util.missingProperty("elapsoTickGeoposicion", "elapsoTickGeoposicion", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ConfiguracionDto?) {
    // Null is refused instead of being written as JSON null; callers that need null must wrap this
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maxPhotoQuality")
    intAdapter.toJson(writer, value.maxPhotoQuality)
    writer.name("gpsEncendido")
    booleanAdapter.toJson(writer, value.gpsEncendido)
    writer.name("elapsoTickGeoposicion")
    intAdapter.toJson(writer, value.elapsoTickGeoposicion)
    writer.endObject()
  }
}
