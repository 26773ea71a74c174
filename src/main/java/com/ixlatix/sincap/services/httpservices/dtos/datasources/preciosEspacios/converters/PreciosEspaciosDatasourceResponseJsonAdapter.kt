/*
 * Converts between a JSON object and PreciosEspaciosDataSourceResponse, which has seven fields:
 * one MarcaDto under "marca" and six lists under fixed keys. Each field is handed to a delegate
 * adapter, looked up once from the Moshi instance given to the constructor. The element types are
 * therefore read and written by whatever adapters that instance has registered. fromJson collects
 * values into local slots while scanning keys in any order, and builds the response only after the
 * closing brace. toJson writes all seven keys in a fixed order.
 */
package com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.converters

import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.FormatoMarcaCompetenciaDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.FormatoProductoDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.MarcaCompetenciaDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.MarcaDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.PreciosEspaciosDataSourceResponse
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.ProductoCanalDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.ProductoMarcaCompetenciaDto
import com.ixlatix.sincap.services.httpservices.dtos.datasources.preciosEspacios.ProductoPrecioDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Its only fields are the key table and the delegate adapters. All of them are set in the
 * constructor and never reassigned.
 */
internal class PreciosEspaciosDatasourceResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<PreciosEspaciosDataSourceResponse>() {
  /**
   * selectName returns a key's position in this list, so this order must match the branch numbers
   * in fromJson: "marca" is 0 and "productosCanales" is 6. A key that is not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("marca", "productos",
      "productosMarcaCompetencia", "marcasCompetencia", "formatosMarcaCompetencia",
      "formatosProductos", "productosCanales")

  /**
   * The trailing string passed to moshi.adapter only labels the lookup. It does not choose which
   * JSON key the adapter reads, because key matching is done through options.
   */
  private val marcaDtoAdapter: JsonAdapter<MarcaDto> = moshi.adapter<MarcaDto>(MarcaDto::class.java,
      emptySet(), "marca")

  /**
   * Types.newParameterizedType builds the runtime type List<ProductoPrecioDto>. Moshi then returns
   * a collection adapter that sends each element through the ProductoPrecioDto adapter. A plain
   * List::class.java would lose the element type.
   */
  private val listOfProductoPrecioDtoAdapter: JsonAdapter<List<ProductoPrecioDto>> =
      moshi.adapter<List<ProductoPrecioDto>>(Types.newParameterizedType(List::class.java,
      ProductoPrecioDto::class.java), emptySet(), "productos")

  private val listOfProductoMarcaCompetenciaDtoAdapter: JsonAdapter<List<ProductoMarcaCompetenciaDto>>
      = moshi.adapter<List<ProductoMarcaCompetenciaDto>>(Types.newParameterizedType(List::class.java,
      ProductoMarcaCompetenciaDto::class.java), emptySet(), "productosMarcaCompetencia")

  private val listOfMarcaCompetenciaDtoAdapter: JsonAdapter<List<MarcaCompetenciaDto>> =
      moshi.adapter<List<MarcaCompetenciaDto>>(Types.newParameterizedType(List::class.java,
      MarcaCompetenciaDto::class.java), emptySet(), "marcasCompetencia")

  private val listOfFormatoMarcaCompetenciaDtoAdapter: JsonAdapter<List<FormatoMarcaCompetenciaDto>>
      = moshi.adapter<List<FormatoMarcaCompetenciaDto>>(Types.newParameterizedType(List::class.java,
      FormatoMarcaCompetenciaDto::class.java), emptySet(), "formatosMarcaCompetencia")

  private val listOfFormatoProductoDtoAdapter: JsonAdapter<List<FormatoProductoDto>> =
      moshi.adapter<List<FormatoProductoDto>>(Types.newParameterizedType(List::class.java,
      FormatoProductoDto::class.java), emptySet(), "formatosProductos")

  private val listOfProductoCanalDtoAdapter: JsonAdapter<List<ProductoCanalDto>> =
      moshi.adapter<List<ProductoCanalDto>>(Types.newParameterizedType(List::class.java,
      ProductoCanalDto::class.java), emptySet(), "productosCanales")

  /**
   * Capacity 55 is the exact length of the result: 21 characters for the prefix, 33 for the class
   * label and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("PreciosEspaciosDatasourceResponse").append(')') }

  override fun fromJson(reader: JsonReader): PreciosEspaciosDataSourceResponse {
    // beginObject throws if the next token does not start an object, so a JSON array or null at
    // this position fails before any field is read.
    reader.beginObject()
    // Each slot stays null until its key is read. A slot that is still null after the loop means
    // the key never appeared, and the constructor call below turns that into an error.
    var marca: MarcaDto? = null
    var productos: List<ProductoPrecioDto>? = null
    var productosMarcaCompetencia: List<ProductoMarcaCompetenciaDto>? = null
    var marcasCompetencia: List<MarcaCompetenciaDto>? = null
    var formatosMarcaCompetencia: List<FormatoMarcaCompetenciaDto>? = null
    var formatosProductos: List<FormatoProductoDto>? = null
    var productosCanales: List<ProductoCanalDto>? = null
    // Keys may arrive in any order. If a key repeats, the later value replaces the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws here at once instead of being stored, because a stored null could
            // not be told apart from a missing key.
            marca = marcaDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("marca", "marca", reader)
         }
        1 -> {
            // An empty array is accepted and gives an empty list; only null is rejected.
            productos = listOfProductoPrecioDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("productos", "productos", reader)
         }
        2 -> {
            productosMarcaCompetencia =
                    listOfProductoMarcaCompetenciaDtoAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("productosMarcaCompetencia",
                        "productosMarcaCompetencia", reader)
         }
        3 -> {
            marcasCompetencia = listOfMarcaCompetenciaDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("marcasCompetencia", "marcasCompetencia", reader)
         }
        4 -> {
            formatosMarcaCompetencia = listOfFormatoMarcaCompetenciaDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("formatosMarcaCompetencia",
                    "formatosMarcaCompetencia", reader)
         }
        5 -> {
            formatosProductos = listOfFormatoProductoDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("formatosProductos", "formatosProductos", reader)
         }
        6 -> {
            productosCanales = listOfProductoCanalDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("productosCanales", "productosCanales", reader)
         }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, including nested arrays or objects, are consumed so
          // the loop resumes at the next key. Extra fields in the body are therefore ignored.
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace before construction, which leaves the reader positioned
    // just after this object for the caller.
    reader.endObject()
    // Every field is required. The slots are checked in argument order, and the first one still
    // null throws a missing-property error. So a body lacking both "marca" and "productos" reports
    // only "marca".
    return PreciosEspaciosDataSourceResponse(
        marca = marca ?:
            throw Util.missingProperty("marca", "marca", reader),
        productos = productos ?:
            throw Util.missingProperty("productos", "productos", reader),
        productosMarcaCompetencia = productosMarcaCompetencia ?:
            throw Util.missingProperty("productosMarcaCompetencia", "productosMarcaCompetencia",
            reader),
        marcasCompetencia = marcasCompetencia ?:
            throw Util.missingProperty("marcasCompetencia", "marcasCompetencia", reader),
        formatosMarcaCompetencia = formatosMarcaCompetencia ?:
            throw Util.missingProperty("formatosMarcaCompetencia", "formatosMarcaCompetencia",
            reader),
        formatosProductos = formatosProductos ?:
            throw Util.missingProperty("formatosProductos", "formatosProductos", reader),
        productosCanales = productosCanales ?:
            throw Util.missingProperty("productosCanales", "productosCanales", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PreciosEspaciosDataSourceResponse?) {
    if (value_ == null) {
      // A null response has no JSON form in this method. Callers that need null output must wrap
      // the adapter with nullSafe(), which writes a JSON null without reaching this code.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All seven keys are written in this order even when a list is empty, so the output can be
    // read back by fromJson without tripping its missing-property checks.
    writer.beginObject()
    writer.name("marca")
    marcaDtoAdapter.toJson(writer, value_.marca)
    writer.name("productos")
    listOfProductoPrecioDtoAdapter.toJson(writer, value_.productos)
    writer.name("productosMarcaCompetencia")
    listOfProductoMarcaCompetenciaDtoAdapter.toJson(writer,
        value_.productosMarcaCompetencia)
    writer.name("marcasCompetencia")
    listOfMarcaCompetenciaDtoAdapter.toJson(writer, value_.marcasCompetencia)
    writer.name("formatosMarcaCompetencia")
    listOfFormatoMarcaCompetenciaDtoAdapter.toJson(writer,
        value_.formatosMarcaCompetencia)
    writer.name("formatosProductos")
    listOfFormatoProductoDtoAdapter.toJson(writer, value_.formatosProductos)
    writer.name("productosCanales")
    listOfProductoCanalDtoAdapter.toJson(writer, value_.productosCanales)
    writer.endObject()
  }
}
