/*
 * Reads and writes MarcaDto as a JSON object with an integer id and a string nombre. Each key is
 * resolved to an index through a name table, and its value is decoded by the adapter for its type.
 * Unrecognized keys are skipped. The DTO is built only once both values have been seen, and toJson
 * emits id, then nombre.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.MarcaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MarcaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MarcaDto>() {
  /**
   * The indexes 0 and 1 in fromJson follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("MarcaDto").append(')') }

  override fun fromJson(reader: JsonReader): MarcaDto {
    var id: Int? = null
    var nombre: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id or nombre fails here. A duplicate key overwrites the earlier value.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre",
            "nombre", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails only after the object ends; for example, {"id":5} throws a
    // missing-property error for nombre.
    return MarcaDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: MarcaDto?) {
    // Null input is refused; use nullSafe() to emit null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.endObject()
  }
}
