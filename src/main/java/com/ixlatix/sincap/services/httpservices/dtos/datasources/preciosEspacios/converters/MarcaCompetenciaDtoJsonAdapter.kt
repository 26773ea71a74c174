/*
 * Translates MarcaCompetenciaDto to and from a JSON object with an integer id, a string nombre and
 * a boolean comercial. The three key names live in file-level constants that feed both the option
 * table and the writer, so reading and writing use the same spelling. fromJson sends each key's
 * index to the adapter for its type and skips unknown keys. It requires all three fields before
 * constructing the DTO. toJson writes the fields in id, nombre, comercial order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.MarcaCompetenciaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * These constants are used by the options, the adapter field names, the error messages and toJson,
 * so changing a key here changes it everywhere at once.
 */
private const val ID: String = "id"

private const val NOMBRE: String = "nombre"

private const val COMERCIAL: String = "comercial"

internal class MarcaCompetenciaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MarcaCompetenciaDto>() {
  /**
   * This order fixes the indexes 0, 1 and 2 that fromJson matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(ID, NOMBRE, COMERCIAL)

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), ID)

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      COMERCIAL)

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      NOMBRE)

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MarcaCompetenciaDto").append(')') }

  override fun fromJson(reader: JsonReader): MarcaCompetenciaDto {
    var id: Int? = null
    var nombre: String? = null
    var comercial: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null for any known key throws right away. A repeated key keeps its last value.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(ID, ID, reader)
        1 -> nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(NOMBRE, NOMBRE,
            reader)
        2 -> comercial = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(COMERCIAL,
            COMERCIAL, reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field still null here was absent from the object; for example, {"id":1,"nombre":"x"}
    // throws for comercial.
    return MarcaCompetenciaDto(
        id = id ?: throw Util.missingProperty(ID, ID, reader),
        nombre = nombre ?: throw Util.missingProperty(NOMBRE, NOMBRE, reader),
        comercial = comercial ?: throw Util.missingProperty(COMERCIAL, COMERCIAL, reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: MarcaCompetenciaDto?) {
    // Null values are rejected; nullSafe() is needed to write null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name(ID)
    intAdapter.toJson(writer, value.id)
    writer.name(NOMBRE)
    stringAdapter.toJson(writer, value.nombre)
    writer.name(COMERCIAL)
    booleanAdapter.toJson(writer, value.comercial)
    writer.endObject()
  }
}
