/*
 * Reads and writes DataSourcesStorable as a JSON object with three keys through Moshi. Each
 * property gets its own adapter, built once from the Moshi instance. Two of them handle
 * String-keyed maps of select and PreciosEspacios responses, and a null-safe one handles the
 * optional inventory response. fromJson gathers values into local variables while scanning the
 * keys in any order, then builds the storable, failing if either map is absent. toJson always
 * writes all three keys in a fixed order.
 */
package com.ixlatix.sincap.repositories.datasources.converters

import com.ixlatix.sincap.repositories.datasources.storables.DataSourcesStorable
import com.ixlatix.sincap.services.httpservices.dtos.datasources.inventario.InventarioDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.select.SelectDataSourceResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
@OptIn(ExperimentalStdlibApi::class)
class DataSourcesStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DataSourcesStorable>() {
  /**
   * Positions here map to the when branches in fromJson (0 select, 1 preciosEspacios, 2
   * inventario), so reordering means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("selectDataSource",
      "preciosEspaciosDataSource", "inventarioDataSource")

  /**
   * newParameterizedType keeps the generic key and value types so Moshi can choose element
   * adapters; the last argument names the property in error messages.
   */
  private val mutableMapOfStringSelectDataSourceResponseAdapter:
      JsonAdapter<MutableMap<String, SelectDataSourceResponse>> =
      moshi.adapter(Types.newParameterizedType(
      MutableMap::class.java, String::class.java,
      SelectDataSourceResponse::class.java), emptySet(), "selectDataSource")

  private val mutableMapOfStringPreciosEspaciosDataSourceResponseAdapter:
      JsonAdapter<MutableMap<String, PreciosEspaciosDataSourceResponse>> =
      moshi.adapter(Types.newParameterizedType(
      MutableMap::class.java, String::class.java,
      PreciosEspaciosDataSourceResponse::class.java), emptySet(), "preciosEspaciosDataSource")

  /**
   * nullSafe makes a JSON null read as null and a null value write as null, without reaching the
   * inventory adapter.
   */
  private val nullableInventarioDataSourceResponseAdapter:
      JsonAdapter<InventarioDataSourceResponse?> =
      moshi.adapter<InventarioDataSourceResponse?>(InventarioDataSourceResponse::class.java,
      emptySet(), "inventarioDataSource").nullSafe()

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(")
      append("DataSourcesStorable")
      append(')')
    }

  override fun fromJson(reader: JsonReader): DataSourcesStorable {
    // Null here means the key was not seen yet; the map branches reject explicit JSON null, so
    // null after the loop means the key was missing.
    var selectDataSource: MutableMap<String, SelectDataSourceResponse>? = null
    var preciosEspaciosDataSource: MutableMap<String, PreciosEspaciosDataSourceResponse>? = null
    var inventarioDataSource: InventarioDataSourceResponse? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for this key throws at once via unexpectedNull, whereas a missing key
          // fails later via missingProperty.
          selectDataSource =
              mutableMapOfStringSelectDataSourceResponseAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("selectDataSource", "selectDataSource", reader)
        }
        1 -> {
          preciosEspaciosDataSource =
              mutableMapOfStringPreciosEspaciosDataSourceResponseAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("preciosEspaciosDataSource", "preciosEspaciosDataSource", reader)
        }
        // An absent or null inventario both leave this null, which the storable accepts.
        2 -> inventarioDataSource = nullableInventarioDataSourceResponseAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object holding only selectDataSource and preciosEspaciosDataSource as empty
    // objects yields two empty maps and a null inventario; dropping either map key throws.
    return DataSourcesStorable(
        selectDataSource = selectDataSource ?: throw
            Util.missingProperty("selectDataSource", "selectDataSource", reader),
        preciosEspaciosDataSource = preciosEspaciosDataSource ?: throw
            Util.missingProperty("preciosEspaciosDataSource", "preciosEspaciosDataSource", reader),
        inventarioDataSource = inventarioDataSource
    )
  }

  override fun toJson(writer: JsonWriter, value: DataSourcesStorable?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectDataSource")
    mutableMapOfStringSelectDataSourceResponseAdapter.toJson(writer, value.selectDataSource)
    writer.name("preciosEspaciosDataSource")
    mutableMapOfStringPreciosEspaciosDataSourceResponseAdapter.toJson(writer,
        value.preciosEspaciosDataSource)
    writer.name("inventarioDataSource")
    // A null inventario is passed to the null-safe adapter rather than skipped, so the key is
    // always named.
    nullableInventarioDataSourceResponseAdapter.toJson(writer, value.inventarioDataSource)
    writer.endObject()
  }
}
