/*
 * Converts VisitaStorable to and from a JSON object with eleven keys. fromJson collects each key
 * into a nullable local while scanning the object, then builds the value and rejects any of the
 * seven required fields that never arrived. toJson writes all eleven keys in a fixed order, one
 * after another. The field adapters come from the Moshi instance at construction, and several of
 * them serve more than one field.
 */
package com.ixlatix.sincap.repositories.visitas.storable.adapters

import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.ixlatix.sincap.repositories.visitas.storable.VisitaFormSchemaItemStorable
import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable
import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

class VisitaStorableJsonAdapter(moshi: Moshi) : JsonAdapter<VisitaStorable>() {
  /**
   * These key strings are used both as the names written by toJson and as the property names in
   * fromJson's error messages.
   */
  val idProperty: String = "id"
  val idRutaProperty: String = "idRuta"
  val direccionEntregaProperty: String = "direccionEntrega"
  val usuarioProperty: String = "usuario"
  val fechaInicioProperty: String = "fechaInicio"
  val formSchemesProperty: String = "formSchemes"
  val idStatusProperty: String = "idStatus"
  val fechaFinProperty: String = "fechaFin"
  val ubicacionFinalProperty: String = "ubicacionFinal"
  val fechaSincronizacionProperty: String = "fechaSincronizacion"
  val idSincronizacionProperty: String = "idSincronizacion"

  /**
   * The position of each name here is the index that selectName returns. For example, "idStatus"
   * is 6 and "fechaFin" is 7, so reordering this list without changing the when branches would put
   * values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "idRuta",
      "direccionEntrega", "usuario",
      "fechaInicio", "formSchemes", "idStatus", "fechaFin", "ubicacionFinal",
      "fechaSincronizacion", "idSincronizacion")
  /**
   * Shared by id and usuario. Likewise, intAdapter serves idRuta and idStatus; the name argument
   * only labels the first field.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "idRuta")
  private val direccionEntregaDtoAdapter: JsonAdapter<DireccionEntregaDto> = moshi.adapter(
      DireccionEntregaDto::class.java, emptySet(), "direccionEntrega")
  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(
      ZonedDateTime::class.java, emptySet(), "fechaInicio")
  private val listOfVisitaFormSchemaItemStorableAdapter:
      JsonAdapter<List<VisitaFormSchemaItemStorable>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, VisitaFormSchemaItemStorable::class.java), emptySet(), "formSchemes")
  /**
   * Serves both fechaFin and fechaSincronizacion.
   */
  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter(
      ZonedDateTime::class.java, emptySet(), "fechaFin")
  /**
   * nullSafe() makes a JSON null read as null and a null value write as JSON null, without
   * reaching the LocationItemStorable adapter.
   */
  private val nullableLocationItemStorableAdapter: JsonAdapter<LocationItemStorable?> =
      moshi.adapter<LocationItemStorable?>(
      LocationItemStorable::class.java, emptySet(), "ubicacionFinal").nullSafe()
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "idSincronizacion")

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("VisitaStorable").append(')')
  }

  /**
   * Every local starts as null so that, after the loop, null means the key never appeared or held
   * an allowed null.
   */
  override fun fromJson(reader: JsonReader): VisitaStorable {
    var id: String? = null
    var idRuta: Int? = null
    var direccionEntrega: DireccionEntregaDto? = null
    var usuario: String? = null
    var fechaInicio: ZonedDateTime? = null
    var formSchemes: List<VisitaFormSchemaItemStorable>? = null
    var idStatus: Int? = null
    var fechaFin: ZonedDateTime? = null
    var ubicacionFinal: LocationItemStorable? = null
    var fechaSincronizacion: ZonedDateTime? = null
    var idSincronizacion: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, each occurrence overwrites the local, so the last one wins.
      when (reader.selectName(options)) {
        // An explicit null for a required field throws here, during the scan. An absent key throws
        // only in the constructor call below.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(idProperty,
            idProperty, reader)
        1 -> idRuta = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(idRutaProperty,
            idRutaProperty, reader)
        2 -> direccionEntrega = direccionEntregaDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(direccionEntregaProperty, direccionEntregaProperty, reader)
        3 -> usuario = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(usuarioProperty,
            usuarioProperty, reader)
        4 -> fechaInicio = zonedDateTimeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(fechaInicioProperty, fechaInicioProperty, reader)
        5 -> formSchemes = listOfVisitaFormSchemaItemStorableAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(formSchemesProperty, formSchemesProperty, reader)
        6 -> idStatus = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(idStatusProperty,
            idStatusProperty, reader)
        // Keys 7 to 10 are optional: a null or absent value is kept as null with no error.
        7 -> fechaFin = nullableZonedDateTimeAdapter.fromJson(reader)
        8 -> ubicacionFinal = nullableLocationItemStorableAdapter.fromJson(reader)
        9 -> fechaSincronizacion = nullableZonedDateTimeAdapter.fromJson(reader)
        10 -> idSincronizacion = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so both the name and its value must be
          // skipped.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object that has every required key except "usuario" ends the loop with
    // usuario null and throws a missing-property error naming "usuario".
    return VisitaStorable(
        id = id ?: throw Util.missingProperty(idProperty, idProperty, reader),
        idRuta = idRuta ?: throw Util.missingProperty(idRutaProperty, idRutaProperty, reader),
        direccionEntrega = direccionEntrega ?: throw
            Util.missingProperty(direccionEntregaProperty, direccionEntregaProperty, reader),
        usuario = usuario ?: throw Util.missingProperty(usuarioProperty, usuarioProperty, reader),
        fechaInicio = fechaInicio ?: throw Util.missingProperty(fechaInicioProperty,
            fechaInicioProperty, reader),
        formSchemes = formSchemes ?: throw Util.missingProperty(formSchemesProperty,
            formSchemesProperty, reader),
        idStatus = idStatus ?: throw Util.missingProperty(idStatusProperty, idStatusProperty,
            reader),
        fechaFin = fechaFin,
        ubicacionFinal = ubicacionFinal,
        fechaSincronizacion = fechaSincronizacion,
        idSincronizacion = idSincronizacion
    )
  }

  override fun toJson(writer: JsonWriter, value: VisitaStorable?) {
    if (value == null) {
      // Rejects a null root value; wrapping with nullSafe() is required to write one.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes every key in declaration order. The names are always emitted, and null values for the
    // last four are handed to their adapters as they are.
    writer.beginObject()
    writer.name(idProperty)
    stringAdapter.toJson(writer, value.id)
    writer.name(idRutaProperty)
    intAdapter.toJson(writer, value.idRuta)
    writer.name(direccionEntregaProperty)
    direccionEntregaDtoAdapter.toJson(writer, value.direccionEntrega)
    writer.name(usuarioProperty)
    stringAdapter.toJson(writer, value.usuario)
    writer.name(fechaInicioProperty)
    zonedDateTimeAdapter.toJson(writer, value.fechaInicio)
    writer.name(formSchemesProperty)
    listOfVisitaFormSchemaItemStorableAdapter.toJson(writer, value.formSchemes)
    writer.name(idStatusProperty)
    intAdapter.toJson(writer, value.idStatus)
    writer.name(fechaFinProperty)
    nullableZonedDateTimeAdapter.toJson(writer, value.fechaFin)
    writer.name(ubicacionFinalProperty)
    nullableLocationItemStorableAdapter.toJson(writer, value.ubicacionFinal)
    writer.name(fechaSincronizacionProperty)
    nullableZonedDateTimeAdapter.toJson(writer, value.fechaSincronizacion)
    writer.name(idSincronizacionProperty)
    nullableStringAdapter.toJson(writer, value.idSincronizacion)
    writer.endObject()
  }
}
