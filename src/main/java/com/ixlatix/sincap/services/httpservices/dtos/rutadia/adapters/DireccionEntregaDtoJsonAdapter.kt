/*
 * Converts a DireccionEntregaDto to and from a JSON object whose 21 keys are held in the property
 * constants. fromJson walks the object key by key and maps each key through the prepared options
 * to one of the typed delegates obtained from the Moshi instance. It keeps each value in a
 * nullable local until the object closes, then constructs the DTO; any key that was never seen
 * makes that step throw. Unknown keys are skipped, so extra keys do not stop parsing. toJson
 * writes every field back under the same constants, so its output reads back through fromJson.
 */
package com.ixlatix.sincap.services.httpservices.dtos.rutadia.adapters

import com.ixlatix.sincap.services.httpservices.dtos.rutadia.DireccionEntregaDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Implementación custom del JsonAdapter de [DireccionEntregaDto].
 *
 * Este adaptador sigue el esquema del método fromJson() generado por Moshi.
 */
public class DireccionEntregaDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<DireccionEntregaDto>() {

  /**
   * Each constant serves both as a key in options and as the name written by toJson, so renaming
   * one changes reading and writing together. Keys are matched by exact text, so "id" would not
   * match "Id".
   */
  private val idProperty = "Id"
  private val ordenProperty = "Orden"
  private val idClienteProperty = "IdCliente"
  private val nombreComercialProperty = "NombreComercial"
  private val nombreDireccionEntregaProperty = "NombreDireccionEntrega"
  private val razonSocialProperty = "RazonSocial"
  private val rfcProperty = "Rfc"
  private val calleProperty = "Calle"
  private val numeroProperty = "Numero"
  private val coloniaProperty = "Colonia"
  private val municipioProperty = "Municipio"
  private val estadoProperty = "Estado"
  private val codigoPostalProperty = "CodigoPostal"
  private val latitudProperty = "Latitud"
  private val longitudProperty = "Longitud"
  private val telefonoProperty = "Telefono"
  private val visitadoProperty = "Visitado"
  private val idFormatoProperty = "IdFormato"
  private val idCanalProperty = "IdCanal"
  private val variedadProperty = "Variedad"
  private val esquemasAsignadosProperty = "EsquemasAsignados"

  /**
   * A name's position in this list is the index selectName returns and fromJson branches on, from
   * 0 for Id to 20 for EsquemasAsignados. For example, Latitud is the fourteenth entry, so it
   * arrives as 13. Inserting a name anywhere but the end shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    idProperty,
    ordenProperty,
    idClienteProperty,
    nombreComercialProperty,
    nombreDireccionEntregaProperty,
    razonSocialProperty,
    rfcProperty,
    calleProperty,
    numeroProperty,
    coloniaProperty,
    municipioProperty,
    estadoProperty,
    codigoPostalProperty,
    latitudProperty,
    longitudProperty,
    telefonoProperty,
    visitadoProperty,
    idFormatoProperty,
    idCanalProperty,
    variedadProperty,
    esquemasAsignadosProperty
  )

  /**
   * A single int delegate reads and writes Id, Orden, IdCliente, IdFormato, IdCanal and Variedad.
   * Likewise, all string fields share one delegate, and Latitud and Longitud share the double one.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), nombreComercialProperty)
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), latitudProperty)
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), visitadoProperty)
  /**
   * Built from the parameterized List<String> type, so Moshi resolves a collection adapter that
   * reads each array element as a string.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), esquemasAsignadosProperty)

  /**
   * The capacity of 41 is the exact length of the result: 21 characters for
   * "GeneratedJsonAdapter(", 19 for "DireccionEntregaDto" and 1 for ")".
   */
  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("DireccionEntregaDto").append(')')
  }

  override fun fromJson(reader: JsonReader): DireccionEntregaDto {
    // Each field gets one nullable slot, where null means the key has not been read yet. A key
    // repeated in the object overwrites the earlier value, so the last occurrence wins.
    var id: Int? = null
    var orden: Int? = null
    var idCliente: Int? = null
    var nombreComercial: String? = null
    var nombreDireccionEntrega: String? = null
    var razonSocial: String? = null
    var rfc: String? = null
    var calle: String? = null
    var numero: String? = null
    var colonia: String? = null
    var municipio: String? = null
    var estado: String? = null
    var codigoPostal: String? = null
    var latitud: Double? = null
    var longitud: Double? = null
    var telefono: String? = null
    var visitado: Boolean? = null
    var idFormato: Int? = null
    var idCanal: Int? = null
    var variedad: Int? = null
    var esquemasAsignados: List<String>? = null
    // The object must start here, and its keys may arrive in any order because each one is
    // dispatched by name rather than by position.
    reader.beginObject()
    while (reader.hasNext()) {
      // For a key not in options, selectName returns -1 and leaves that name unread. That is why
      // the -1 branch skips the name before skipping its value, whatever shape the value has, such
      // as a nested object or array.
      when (reader.selectName(options)) {
        // A JSON null under any known key is rejected as soon as it is read rather than stored,
        // and the error carries the reader's current path.
        0 -> id = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> orden = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(ordenProperty, ordenProperty, reader)
        2 -> idCliente = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(idClienteProperty, idClienteProperty, reader)
        3 -> nombreComercial = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(nombreComercialProperty, nombreComercialProperty, reader)
        4 -> nombreDireccionEntrega = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(nombreDireccionEntregaProperty, nombreDireccionEntregaProperty, reader)
        5 -> razonSocial = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(razonSocialProperty, razonSocialProperty, reader)
        6 -> rfc = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(rfcProperty, rfcProperty, reader)
        7 -> calle = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(calleProperty, calleProperty, reader)
        8 -> numero = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(numeroProperty, numeroProperty, reader)
        9 -> colonia = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(coloniaProperty, coloniaProperty, reader)
        10 -> municipio = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(municipioProperty, municipioProperty, reader)
        11 -> estado = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(estadoProperty, estadoProperty, reader)
        12 -> codigoPostal = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(codigoPostalProperty, codigoPostalProperty, reader)
        // Latitud and Longitud are read as doubles, so an integer JSON number such as 19 is
        // accepted as 19.0.
        13 -> latitud = doubleAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(latitudProperty, latitudProperty, reader)
        14 -> longitud = doubleAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(longitudProperty, longitudProperty, reader)
        15 -> telefono = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(telefonoProperty, telefonoProperty, reader)
        16 -> visitado = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(visitadoProperty, visitadoProperty, reader)
        17 -> idFormato = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(idFormatoProperty, idFormatoProperty, reader)
        18 -> idCanal = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(idCanalProperty, idCanalProperty, reader)
        19 -> variedad = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(variedadProperty, variedadProperty, reader)
        // EsquemasAsignados must be a JSON array. An empty array [] is accepted as an empty list;
        // only null is rejected.
        20 -> esquemasAsignados = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull(esquemasAsignadosProperty, esquemasAsignadosProperty, reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is closed before any field is checked, so a missing key is reported only after
    // the whole object has been consumed. The constructor arguments below are then checked in
    // order, so an object lacking both Rfc and Calle reports Rfc.
    reader.endObject()
    return DireccionEntregaDto(
      id = id ?: throw Util.missingProperty(idProperty, idProperty, reader),
      orden = orden ?: throw Util.missingProperty(ordenProperty, ordenProperty, reader),
      idCliente = idCliente ?: throw Util.missingProperty(idClienteProperty, idClienteProperty, reader),
      nombreComercial = nombreComercial ?: throw Util.missingProperty(nombreComercialProperty, nombreComercialProperty, reader),
      nombreDireccionEntrega = nombreDireccionEntrega ?: throw Util.missingProperty(nombreDireccionEntregaProperty, nombreDireccionEntregaProperty, reader),
      razonSocial = razonSocial ?: throw Util.missingProperty(razonSocialProperty, razonSocialProperty, reader),
      rfc = rfc ?: throw Util.missingProperty(rfcProperty, rfcProperty, reader),
      calle = calle ?: throw Util.missingProperty(calleProperty, calleProperty, reader),
      numero = numero ?: throw Util.missingProperty(numeroProperty, numeroProperty, reader),
      colonia = colonia ?: throw Util.missingProperty(coloniaProperty, coloniaProperty, reader),
      municipio = municipio ?: throw Util.missingProperty(municipioProperty, municipioProperty, reader),
      estado = estado ?: throw Util.missingProperty(estadoProperty, estadoProperty, reader),
      codigoPostal = codigoPostal ?: throw Util.missingProperty(codigoPostalProperty, codigoPostalProperty, reader),
      latitud = latitud ?: throw Util.missingProperty(latitudProperty, latitudProperty, reader),
      longitud = longitud ?: throw Util.missingProperty(longitudProperty, longitudProperty, reader),
      telefono = telefono ?: throw Util.missingProperty(telefonoProperty, telefonoProperty, reader),
      visitado = visitado ?: throw Util.missingProperty(visitadoProperty, visitadoProperty, reader),
      idFormato = idFormato ?: throw Util.missingProperty(idFormatoProperty, idFormatoProperty, reader),
      idCanal = idCanal ?: throw Util.missingProperty(idCanalProperty, idCanalProperty, reader),
      variedad = variedad ?: throw Util.missingProperty(variedadProperty, variedadProperty, reader),
      esquemasAsignados =
      esquemasAsignados ?: throw Util.missingProperty(esquemasAsignadosProperty, esquemasAsignadosProperty, reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: DireccionEntregaDto?) {
    // Null is refused instead of being written as JSON null; callers that need null must wrap this
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All 21 fields are written every time, in the same order as options, each through the
    // delegate that reads it. The result is therefore a complete object that fromJson accepts.
    writer.beginObject()
    writer.name(idProperty)
    intAdapter.toJson(writer, value.id)
    writer.name(ordenProperty)
    intAdapter.toJson(writer, value.orden)
    writer.name(idClienteProperty)
    intAdapter.toJson(writer, value.idCliente)
    writer.name(nombreComercialProperty)
    stringAdapter.toJson(writer, value.nombreComercial)
    writer.name(nombreDireccionEntregaProperty)
    stringAdapter.toJson(writer, value.nombreDireccionEntrega)
    writer.name(razonSocialProperty)
    stringAdapter.toJson(writer, value.razonSocial)
    writer.name(rfcProperty)
    stringAdapter.toJson(writer, value.rfc)
    writer.name(calleProperty)
    stringAdapter.toJson(writer, value.calle)
    writer.name(numeroProperty)
    stringAdapter.toJson(writer, value.numero)
    writer.name(coloniaProperty)
    stringAdapter.toJson(writer, value.colonia)
    writer.name(municipioProperty)
    stringAdapter.toJson(writer, value.municipio)
    writer.name(estadoProperty)
    stringAdapter.toJson(writer, value.estado)
    writer.name(codigoPostalProperty)
    stringAdapter.toJson(writer, value.codigoPostal)
    writer.name(latitudProperty)
    doubleAdapter.toJson(writer, value.latitud)
    writer.name(longitudProperty)
    doubleAdapter.toJson(writer, value.longitud)
    writer.name(telefonoProperty)
    stringAdapter.toJson(writer, value.telefono)
    writer.name(visitadoProperty)
    booleanAdapter.toJson(writer, value.visitado)
    writer.name(idFormatoProperty)
    intAdapter.toJson(writer, value.idFormato)
    writer.name(idCanalProperty)
    intAdapter.toJson(writer, value.idCanal)
    writer.name(variedadProperty)
    intAdapter.toJson(writer, value.variedad)
    writer.name(esquemasAsignadosProperty)
    // The list is written as a JSON array even when it is empty, so the key is never left out.
    listOfStringAdapter.toJson(writer, value.esquemasAsignados)
    writer.endObject()
  }
}
