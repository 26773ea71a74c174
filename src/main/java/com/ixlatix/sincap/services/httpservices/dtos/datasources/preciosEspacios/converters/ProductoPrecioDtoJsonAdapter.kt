/*
 * Converts between ProductoPrecioDto and a JSON object holding an integer "id", a string
 * "descripcion" and two decimal prices. Each field type has its own delegate adapter from the
 * injected Moshi instance, and the two prices share one adapter. fromJson fills local slots in any
 * key order, skips unknown keys, and requires all four keys to be present and non-null. toJson
 * writes them back in the order of the options table.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.ProductoPrecioDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

internal class ProductoPrecioDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProductoPrecioDto>() {
  /**
   * The positions in this list (id 0 through precioVentaMaximo 3) are the branch numbers in
   * fromJson, so reordering them here needs the same change in the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "descripcion",
      "precioVentaMinimo", "precioVentaMaximo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "id")

  /**
   * A JSON null "descripcion" is rejected below. An empty string is passed through as read.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "descripcion")

  /**
   * One BigDecimal adapter reads both price keys; the "precioVentaMinimo" label only names the
   * lookup. Prices stay BigDecimal, so a value such as 10.10 keeps its exact decimal digits
   * instead of being rounded to a binary double.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter<BigDecimal>(BigDecimal::class.java,
      emptySet(), "precioVentaMinimo")

  /**
   * Capacity 39 equals 21 prefix characters, 17 for "ProductoPrecioDto" and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ProductoPrecioDto").append(')') }

  override fun fromJson(reader: JsonReader): ProductoPrecioDto {
    reader.beginObject()
    var id: Int? = null
    var descripcion: String? = null
    var precioVentaMinimo: BigDecimal? = null
    var precioVentaMaximo: BigDecimal? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            id = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("id", "id", reader)
         }
        1 -> {
            descripcion = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("descripcion", "descripcion", reader)
         }
        2 -> {
            precioVentaMinimo = bigDecimalAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("precioVentaMinimo", "precioVentaMinimo", reader)
         }
        3 -> {
            // This shares the branch-0 adapter with the minimum price, so both prices are parsed
            // by the same rules.
            precioVentaMaximo = bigDecimalAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("precioVentaMaximo", "precioVentaMaximo", reader)
         }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No relation between the two prices is checked, so a minimum of 20 with a maximum of 5 is
    // built exactly as read. A missing key is reported in argument order, starting from id.
    return ProductoPrecioDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        descripcion = descripcion ?: throw Util.missingProperty("descripcion", "descripcion",
            reader),
        precioVentaMinimo = precioVentaMinimo ?: throw Util.missingProperty("precioVentaMinimo", "precioVentaMinimo", reader),
        precioVentaMaximo = precioVentaMaximo ?: throw Util.missingProperty("precioVentaMaximo", "precioVentaMaximo", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductoPrecioDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table, and all four are always present, as
    // fromJson requires.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("descripcion")
    stringAdapter.toJson(writer, value_.descripcion)
    writer.name("precioVentaMinimo")
    bigDecimalAdapter.toJson(writer, value_.precioVentaMinimo)
    writer.name("precioVentaMaximo")
    bigDecimalAdapter.toJson(writer, value_.precioVentaMaximo)
    writer.endObject()
  }
}
