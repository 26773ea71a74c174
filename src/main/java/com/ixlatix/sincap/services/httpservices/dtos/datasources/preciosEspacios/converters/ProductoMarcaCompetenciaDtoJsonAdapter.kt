/*
 * Converts between ProductoMarcaCompetenciaDto and a JSON object with two integer keys,
 * "idProducto" and "idMarcaCompetencia". Reading scans keys in any order and skips unknown ones.
 * It builds the object only after the closing brace and throws when either key is null or missing.
 * Writing emits both keys in a fixed order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.ProductoMarcaCompetenciaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProductoMarcaCompetenciaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProductoMarcaCompetenciaDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("idProducto",
      "idMarcaCompetencia")

  /**
   * A single Int adapter handles both keys; the "idProducto" label only names the lookup, not the
   * key that is read.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "idProducto")

  /**
   * Capacity 49 equals 21 prefix characters, 27 for "ProductoMarcaCompetenciaDto" and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProductoMarcaCompetenciaDto").append(')') }

  override fun fromJson(reader: JsonReader): ProductoMarcaCompetenciaDto {
    reader.beginObject()
    var idProducto: Int? = null
    var idMarcaCompetencia: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            idProducto = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("idProducto", "idProducto", reader)
         }
        1 -> {
            // A JSON null for this key throws immediately, even if a valid value for the same key
            // appeared earlier in the object.
            idMarcaCompetencia = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("idMarcaCompetencia", "idMarcaCompetencia", reader)
         }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each id is checked in argument order. For example, {"idMarcaCompetencia": 7} alone fails on
    // idProducto, and {} also reports idProducto first.
    return ProductoMarcaCompetenciaDto(
        idProducto = idProducto ?: throw Util.missingProperty("idProducto", "idProducto", reader),
        idMarcaCompetencia = idMarcaCompetencia ?:
            throw Util.missingProperty("idMarcaCompetencia", "idMarcaCompetencia", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductoMarcaCompetenciaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, so anything this writes satisfies the required-key checks in
    // fromJson.
    writer.beginObject()
    writer.name("idProducto")
    intAdapter.toJson(writer, value_.idProducto)
    writer.name("idMarcaCompetencia")
    intAdapter.toJson(writer, value_.idMarcaCompetencia)
    writer.endObject()
  }
}
