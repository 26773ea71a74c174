/*
 * Maps FormatoProductoDto to and from a JSON object holding the integers idFormato and idProducto.
 * fromJson walks the object key by key, stores each recognized value in a local nullable variable
 * and skips any other key. It constructs the DTO only after endObject. toJson writes both keys in
 * the same order, using one Int adapter for both fields.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.FormatoProductoDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FormatoProductoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FormatoProductoDto>() {
  /**
   * The indexes 0 and 1 matched in fromJson follow this order, so the list and the when branches
   * must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("idFormato", "idProducto")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "idFormato")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("FormatoProductoDto").append(')') }

  override fun fromJson(reader: JsonReader): FormatoProductoDto {
    var idFormato: Int? = null
    var idProducto: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails immediately. If a key appears twice, the last value wins.
        0 -> idFormato = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idFormato",
            "idFormato", reader)
        1 -> idProducto = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idProducto",
            "idProducto", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are detected only here, after the object closes; for example, {"idProducto":7}
    // throws a missing-property error for idFormato.
    return FormatoProductoDto(
        idFormato = idFormato ?: throw Util.missingProperty("idFormato", "idFormato", reader),
        idProducto = idProducto ?: throw Util.missingProperty("idProducto", "idProducto", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: FormatoProductoDto?) {
    // toJson accepts no null value; nullable output needs the adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idFormato")
    intAdapter.toJson(writer, value_.idFormato)
    writer.name("idProducto")
    intAdapter.toJson(writer, value_.idProducto)
    writer.endObject()
  }
}
