/*
 * Maps the top-level stored visits object, holding an optional last-sync time and a required list
 * of visits, to and from JSON. Each list element is handled by the VisitaStorable adapter that
 * Moshi resolves for the list type, so reading this object drives the per-visit parsing.
 */
package com.ixlatix.sincap.repositories.visitas.storable.adapters

import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable
import com.ixlatix.sincap.repositories.visitas.storable.VisitasRepositoryStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

class VisitasRepositoryStorableJsonAdapter(moshi: Moshi) :
    JsonAdapter<VisitasRepositoryStorable>() {

  val visitasProperty: String = "visitas"
  val ultimaSincronizacionProperty: String = "ultimaSincronizacion"

  /**
   * Index 0 is "ultimaSincronizacion" and index 1 is "visitas", in the reverse order of the
   * property declarations above. The when branches depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ultimaSincronizacion",
      "visitas")
  private val listOfVisitaStorableAdapter: JsonAdapter<List<VisitaStorable>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VisitaStorable::class.java),
      emptySet(), "visitas")
  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter(
      ZonedDateTime::class.java, emptySet(), "ultimaSincronizacion")

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("VisitasRepositoryStorable").append(')')
  }

  override fun fromJson(reader: JsonReader): VisitasRepositoryStorable {
    var ultimaSincronizacion: ZonedDateTime? = null
    var visitas: List<VisitaStorable>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null or absent timestamp is accepted and stays null.
        0 -> ultimaSincronizacion = nullableZonedDateTimeAdapter.fromJson(reader)
        // An explicit null list throws here. An empty array gives an empty list and is accepted.
        1 -> visitas = listOfVisitaStorableAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(visitasProperty, visitasProperty, reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {} throws a missing-property error for "visitas", while {"visitas":[]} yields
    // an empty list with a null ultimaSincronizacion.
    return VisitasRepositoryStorable(
        ultimaSincronizacion = ultimaSincronizacion,
        visitas = visitas ?: throw Util.missingProperty(visitasProperty, visitasProperty, reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: VisitasRepositoryStorable?) {
    if (value_ == null) {
      // A null root value is rejected; use nullSafe() to allow it.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes ultimaSincronizacion first and then visitas. The timestamp is passed on even when it
    // is null.
    writer.beginObject()
    writer.name(ultimaSincronizacionProperty)
    nullableZonedDateTimeAdapter.toJson(writer, value_.ultimaSincronizacion)
    writer.name(visitasProperty)
    listOfVisitaStorableAdapter.toJson(writer, value_.visitas)
    writer.endObject()
  }
}
