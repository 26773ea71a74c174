/*
 * Converts between ProductoCanalDto and a JSON object with two integer keys, "idCanal" and
 * "idProducto". fromJson accepts the keys in any order, skips unknown ones, and throws if either
 * key is null or absent. toJson always writes both keys in that order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.ProductoCanalDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProductoCanalDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProductoCanalDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("idCanal", "idProducto")

  /**
   * One Int adapter serves both keys; the "idCanal" label only names the lookup. It reads through
   * nextInt, so a fractional number such as 1.5 fails instead of being truncated.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "idCanal")

  /**
   * Capacity 38 equals 21 prefix characters, 16 for "ProductoCanalDto" and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ProductoCanalDto").append(')') }

  override fun fromJson(reader: JsonReader): ProductoCanalDto {
    reader.beginObject()
    var idCanal: Int? = null
    var idProducto: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            idCanal = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("idCanal", "idCanal", reader)
         }
        1 -> {
            idProducto = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("idProducto", "idProducto", reader)
         }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both ids are required, so a body of {"idCanal": 3} fails with a missing-property error for
    // idProducto.
    return ProductoCanalDto(
        idCanal = idCanal ?: throw Util.missingProperty("idCanal", "idCanal", reader),
        idProducto = idProducto ?: throw Util.missingProperty("idProducto", "idProducto", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductoCanalDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idCanal")
    intAdapter.toJson(writer, value_.idCanal)
    writer.name("idProducto")
    intAdapter.toJson(writer, value_.idProducto)
    writer.endObject()
  }
}
