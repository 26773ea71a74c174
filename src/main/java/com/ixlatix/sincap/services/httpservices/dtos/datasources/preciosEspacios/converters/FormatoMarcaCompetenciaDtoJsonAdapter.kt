/*
 * Converts FormatoMarcaCompetenciaDto to and from a JSON object with two integer fields, idFormato
 * and idMarcaCompetencia. Reading matches each key against a prebuilt name table and decodes each
 * value through one shared Int adapter. The DTO is built only after the whole object has been
 * consumed. Writing emits both fields in a fixed order through that same adapter.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.FormatoMarcaCompetenciaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FormatoMarcaCompetenciaDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FormatoMarcaCompetenciaDto>() {
  /**
   * selectName returns a position in this list, so the when branches in fromJson depend on this
   * order: 0 is idFormato and 1 is idMarcaCompetencia.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("idFormato",
      "idMarcaCompetencia")

  /**
   * A single Int adapter decodes both fields; "idFormato" is only the field name handed to Moshi,
   * and the adapter also decodes idMarcaCompetencia.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "idFormato")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("FormatoMarcaCompetenciaDto").append(')') }

  override fun fromJson(reader: JsonReader): FormatoMarcaCompetenciaDto {
    var idFormato: Int? = null
    var idMarcaCompetencia: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key fails at once instead of leaving the variable null. If a key
        // appears twice, the later value overwrites the earlier one.
        0 -> idFormato = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idFormato",
            "idFormato", reader)
        1 -> idMarcaCompetencia = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idMarcaCompetencia", "idMarcaCompetencia", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its variable null and fails here with a missing-property
    // error; for example, {"idFormato":3} throws for idMarcaCompetencia.
    return FormatoMarcaCompetenciaDto(
        idFormato = idFormato ?: throw Util.missingProperty("idFormato", "idFormato", reader),
        idMarcaCompetencia = idMarcaCompetencia ?: throw Util.missingProperty("idMarcaCompetencia", "idMarcaCompetencia", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: FormatoMarcaCompetenciaDto?) {
    // A null value is rejected; callers that must write null need to wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idFormato")
    intAdapter.toJson(writer, value_.idFormato)
    writer.name("idMarcaCompetencia")
    intAdapter.toJson(writer, value_.idMarcaCompetencia)
    writer.endObject()
  }
}
