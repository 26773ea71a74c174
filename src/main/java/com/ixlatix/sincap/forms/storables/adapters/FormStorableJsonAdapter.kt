/*
 * Converts FormStorable objects to and from JSON through Moshi, following the same pattern of
 * reading into local nullable variables and then checking them. Private constants hold the key
 * names and are reused by the options list, by the missing-property errors and by toJson, so a key
 * is renamed in all those places by editing one constant. Every key except currentQuestionId must
 * be present when reading. toJson writes all nine keys in a fixed order, whatever order they had
 * in the input.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.storables.CaptureDataStorable
import com.ixlatix.sincap.forms.storables.FormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormStorable>() {

  private val idProperty = "id"
  private val schemeIdProperty = "schemeId"
  private val schemeNombreProperty = "schemeNombre"
  private val schemeVersionProperty = "schemeVersion"
  private val childrenProperty = "children"
  private val currentQuestionIdProperty = "currentQuestionId"
  private val idVisitaProperty = "idVisita"
  private val pendingFormItemsProperty = "pendingFormItems"
  private val captureDataProperty = "captureData"

  /**
   * Order sets the index that selectName returns: 0 is id, 4 is children and 8 is captureData, and
   * these must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(idProperty,
      schemeIdProperty, schemeNombreProperty, schemeVersionProperty, childrenProperty, currentQuestionIdProperty,
      idVisitaProperty, pendingFormItemsProperty, captureDataProperty
  )

  /**
   * Shared by id, schemeId, schemeNombre and idVisita; fromJson supplies the null check for each
   * of them.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), idProperty)

  /**
   * Uses the primitive int type, so schemeVersion must be a JSON number that fits an Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType ?: Int::class.java,
      emptySet(), schemeVersionProperty)

  /**
   * Declared nullable so that reading does not throw on JSON null, but fromJson still requires
   * children when it builds the result.
   */
  private val nullableListOfIFormItemStorableAdapter: JsonAdapter<List<IFormItemStorable>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, IFormItemStorable::class.java), emptySet(),
          childrenProperty)

  /**
   * Same String type as stringAdapter, kept separate so that currentQuestionId is the one string
   * allowed to stay null through to the constructor.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), currentQuestionIdProperty)

  /**
   * Nullable on read like the children adapter, while pendingFormItems is still required at
   * construction.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          pendingFormItemsProperty)

  private val listOfCaptureDataStorableAdapter: JsonAdapter<List<CaptureDataStorable>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CaptureDataStorable::class.java), emptySet(),
          captureDataProperty)

  override fun toString(): String = "GeneratedJsonAdapter(FormStorable)"

  override fun fromJson(reader: JsonReader): FormStorable {
    var id: String? = null
    var schemeId: String? = null
    var schemeNombre: String? = null
    var schemeVersion: Int? = null
    var children: List<IFormItemStorable>? = null
    var currentQuestionId: String? = null
    var idVisita: String? = null
    var pendingFormItems: List<String>? = null
    var captureData: List<CaptureDataStorable>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> schemeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("schemeId",
            "schemeId", reader)
        2 -> schemeNombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("schemeNombre",
            "schemeNombre", reader)
        3 -> schemeVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("schemeVersion",
            "schemeVersion", reader)
        // A JSON null here is stored without error, then makes the constructor call below throw
        // missingProperty, so an explicit null is handled the same way as an absent key.
        4 -> children = nullableListOfIFormItemStorableAdapter.fromJson(reader)
        5 -> currentQuestionId = nullableStringAdapter.fromJson(reader)
        6 -> idVisita = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idVisita",
            "idVisita", reader)
        // As with children, a null read here becomes a missing-property error when the object is
        // built.
        7 -> pendingFormItems = nullableListOfStringAdapter.fromJson(reader)
        // captureData uses a non-nullable adapter, so JSON null is rejected at once with
        // unexpectedNull, before the constructor step.
        8 -> captureData = listOfCaptureDataStorableAdapter.fromJson(reader) ?: throw
        Util.unexpectedNull("captureData", "captureData", reader)
      }
    }
    reader.endObject()
    // Throws on the first required field that is still null, checked in argument order, so with
    // both id and schemeId absent the error names id.
    return FormStorable(
        id = id ?: throw Util.missingProperty(idProperty, idProperty, reader),
        schemeId = schemeId ?: throw Util.missingProperty(schemeIdProperty, schemeIdProperty, reader),
        schemeNombre = schemeNombre ?: throw Util.missingProperty(schemeNombreProperty,
            schemeNombreProperty, reader),
        schemeVersion = schemeVersion ?: throw Util.missingProperty(schemeVersionProperty,
            schemeVersionProperty, reader),
        children = children ?: throw Util.missingProperty(childrenProperty, childrenProperty, reader),
        currentQuestionId = currentQuestionId,
        idVisita = idVisita ?: throw Util.missingProperty(idVisitaProperty, idVisitaProperty, reader),
        pendingFormItems = pendingFormItems ?: throw Util.missingProperty(pendingFormItemsProperty,
            pendingFormItemsProperty, reader),
        captureData = captureData ?: throw Util.missingProperty(captureDataProperty,
            captureDataProperty, reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormStorable?) {
    // A null argument is rejected; wrap the adapter with nullSafe to write nullable values.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys come out in the order of the options list, so JSON written here reads back with each
    // key matching its index.
    writer.beginObject()
    writer.name(idProperty)
    stringAdapter.toJson(writer, value_.id)
    writer.name(schemeIdProperty)
    stringAdapter.toJson(writer, value_.schemeId)
    writer.name(schemeNombreProperty)
    stringAdapter.toJson(writer, value_.schemeNombre)
    writer.name(schemeVersionProperty)
    intAdapter.toJson(writer, value_.schemeVersion)
    writer.name(childrenProperty)
    nullableListOfIFormItemStorableAdapter.toJson(writer, value_.children)
    writer.name(currentQuestionIdProperty)
    nullableStringAdapter.toJson(writer, value_.currentQuestionId)
    writer.name(idVisitaProperty)
    stringAdapter.toJson(writer, value_.idVisita)
    writer.name(pendingFormItemsProperty)
    nullableListOfStringAdapter.toJson(writer, value_.pendingFormItems)
    writer.name(captureDataProperty)
    listOfCaptureDataStorableAdapter.toJson(writer, value_.captureData)
    writer.endObject()
  }
}
