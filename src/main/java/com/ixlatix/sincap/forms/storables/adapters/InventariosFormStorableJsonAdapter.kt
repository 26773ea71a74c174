/*
 * Converts an InventariosFormStorable to and from a JSON object with seven keys. Each value goes
 * to an adapter that Moshi supplies once at construction, including the adapters for the
 * IFormItemScheme interface and for the list of item storables. fromJson collects keys in any
 * order into local nullable slots and builds the object only after the closing brace. Every key
 * except isVisibleEvaluated must be present and non-null. toJson writes all seven keys in the
 * declared order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.InventarioItemStorable
import com.ixlatix.sincap.forms.storables.InventariosFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class InventariosFormStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InventariosFormStorable>() {
  /**
   * Positions define the when indices in fromJson, from uniqueId at 0 to configurationErrors at 6,
   * so inserting a key shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uniqueId","formScheme",
      "value","valueAssigned","isVisibleEvaluated","expressionResultErrors",
      "configurationErrors")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uniqueId")

  /**
   * This adapter is looked up by the interface type, so reading and writing the scheme depend on
   * whatever adapter Moshi resolves for IFormItemScheme.
   */
  private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
      moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

  /**
   * Types.newParameterizedType builds the runtime type List<InventarioItemStorable> so that Moshi
   * can pick the element adapter; a plain List class would lose the element type.
   */
  private val listOfInventarioItemStorableAdapter:
      JsonAdapter<List<InventarioItemStorable>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, InventarioItemStorable::class.java),
      emptySet(), "value")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "valueAssigned")

  /**
   * Uses the boxed Boolean type, so a JSON null is accepted for isVisibleEvaluated instead of
   * being rejected.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isVisibleEvaluated")

  /**
   * One adapter serves both error lists, expressionResultErrors and configurationErrors.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "expressionResultErrors")

  /**
   * 45 is the exact length of the result: 21 prefix characters, 23 for the type name and one
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("InventariosFormStorable").append(')')
      }

  public override fun fromJson(reader: JsonReader): InventariosFormStorable {
    reader.beginObject()
    var uniqueId: String? = null
    var formScheme: IFormItemScheme? = null
    var value_: List<InventarioItemStorable>? = null
    var valueAssigned: Boolean? = null
    var isVisibleEvaluated: Boolean? = null
    var expressionResultErrors: List<String>? = null
    var configurationErrors: List<String>? = null
    // A key repeated in the input overwrites its earlier value, because each branch just reassigns
    // its slot.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uniqueId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("uniqueId", "uniqueId", reader)
        1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("formScheme", "formScheme", reader)
        2 -> value_ = listOfInventarioItemStorableAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        3 -> valueAssigned = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("valueAssigned", "valueAssigned", reader)
        // There is no null check here: an explicit null and an absent key both leave
        // isVisibleEvaluated null, and the constructor receives it as is.
        4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
        5 -> expressionResultErrors = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("expressionResultErrors", "expressionResultErrors", reader)
        6 -> configurationErrors = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("configurationErrors", "configurationErrors", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards a whole nested object or array, which keeps the reader aligned on
          // the next key.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace before the required-field checks, so all of the object is read
    // before a missing key is reported.
    reader.endObject()
    return InventariosFormStorable(
        uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
        formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
        value_ ?: throw Util.missingProperty("value__", "value", reader),
        valueAssigned ?: throw Util.missingProperty("valueAssigned", "valueAssigned", reader),
        isVisibleEvaluated,
        expressionResultErrors ?: throw Util.missingProperty("expressionResultErrors",
            "expressionResultErrors", reader),
        configurationErrors ?: throw Util.missingProperty("configurationErrors",
            "configurationErrors", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: InventariosFormStorable?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uniqueId")
    stringAdapter.toJson(writer, value_.uniqueId)
    writer.name("formScheme")
    iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
    writer.name("value")
    listOfInventarioItemStorableAdapter.toJson(writer, value_.`value`)
    writer.name("valueAssigned")
    booleanAdapter.toJson(writer, value_.valueAssigned)
    writer.name("isVisibleEvaluated")
    nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)
    writer.name("expressionResultErrors")
    listOfStringAdapter.toJson(writer, value_.expressionResultErrors)
    writer.name("configurationErrors")
    listOfStringAdapter.toJson(writer, value_.configurationErrors)
    writer.endObject()
  }
}
