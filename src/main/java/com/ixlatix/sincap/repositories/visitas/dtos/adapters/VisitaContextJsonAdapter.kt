/*
 * Serializes VisitaContext to and from a JSON object with a single "Tienda" key. The nested value
 * is handled by Moshi's DireccionEntregaDto adapter.
 */
package com.ixlatix.sincap.repositories.visitas.dtos.adapters

import com.ixlatix.sincap.repositories.visitas.dtos.VisitaContext
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VisitaContextJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VisitaContext>() {
  /**
   * selectName returns 0 for "Tienda" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Tienda")

  private val direccionEntregaDtoAdapter: JsonAdapter<DireccionEntregaDto> =
      moshi.adapter(DireccionEntregaDto::class.java, emptySet(), "Tienda")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("VisitaContext").append(')')
  }

  override fun fromJson(reader: JsonReader): VisitaContext {
    var tienda: DireccionEntregaDto? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null under Tienda fails at this point, before the object is finished.
        0 -> tienda = direccionEntregaDtoAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("Tienda", "Tienda", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key, as in {}, throws missingProperty here because tienda is still null.
    return VisitaContext(
        tienda = tienda ?: throw Util.missingProperty("Tienda", "Tienda", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: VisitaContext?) {
    // Rejects null values instead of writing a JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Tienda")
    direccionEntregaDtoAdapter.toJson(writer, value.tienda)
    writer.endObject()
  }
}
