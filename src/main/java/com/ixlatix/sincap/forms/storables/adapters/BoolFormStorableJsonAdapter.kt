/*
 * Converts BoolFormStorable objects to and from JSON objects with Moshi. It follows the same
 * pattern as the barcode form adapter: nullable locals are filled while reading keys in any order,
 * and the constructor call checks them afterwards. The differences are that the value field is a
 * required Boolean and there is an extra optional defaultValueEvaluated. toJson writes all eight
 * keys in a fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.BoolFormStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class BoolFormStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BoolFormStorable>() {

  /**
   * The indices 0 to 7 of these names must match the branches in fromJson, so any new key is
   * appended here and given its own branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uniqueId", "formScheme",
      "value", "valueAssigned", "isVisibleEvaluated", "defaultValueEvaluated",
      "expressionResultErrors", "configurationErrors")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uniqueId")

  private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
      moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

  /**
   * One primitive Boolean adapter reads and writes both value and valueAssigned, and both are
   * required.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "value")

  /**
   * The object-type Boolean adapter serves the two optional flags, isVisibleEvaluated and
   * defaultValueEvaluated.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isVisibleEvaluated")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
          emptySet(), "expressionResultErrors")

  /**
   * A capacity of 38 matches the output length: a 21-character prefix, the 16-character class name
   * and a closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BoolFormStorable").append(')')
  }

  override fun fromJson(reader: JsonReader): BoolFormStorable {
    var uniqueId: String? = null
    var formScheme: IFormItemScheme? = null
    // The local is named value__ while its JSON key is "value", so error calls below pass both
    // names.
    var value__: Boolean? = null
    var valueAssigned: Boolean? = null
    var isVisibleEvaluated: Boolean? = null
    var defaultValueEvaluated: Boolean? = null
    var expressionResultErrors: List<String>? = null
    var configurationErrors: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("uniqueId", "uniqueId", reader)
        1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("formScheme", "formScheme", reader)
        // unexpectedNull gets the local name first and the JSON key second, so an error can show
        // both value__ and "value".
        2 -> value__ = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("value__", "value", reader)
        3 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("valueAssigned", "valueAssigned", reader)
        4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
        // Like isVisibleEvaluated, this flag accepts a JSON null or an absent key and stays null.
        5 -> defaultValueEvaluated = nullableBooleanAdapter.fromJson(reader)
        6 -> expressionResultErrors = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("expressionResultErrors", "expressionResultErrors", reader)
        7 -> configurationErrors = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("configurationErrors", "configurationErrors", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only uniqueId, formScheme, value, valueAssigned and both error lists must be present. For
    // example,
    // {"uniqueId":"a","formScheme":{...},"value":true,"valueAssigned":false,"expressionResultErrors":[],"configurationErrors":[]}
    // builds an object whose two optional flags are null.
    return BoolFormStorable(
        uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
        formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
        value = value__ ?: throw Util.missingProperty("value__", "value", reader),
        valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned",
            "valueAssigned", reader),
        isVisibleEvaluated = isVisibleEvaluated,
        defaultValueEvaluated = defaultValueEvaluated,
        expressionResultErrors = expressionResultErrors ?: throw
            Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader),
        configurationErrors = configurationErrors ?: throw
            Util.missingProperty("configurationErrors", "configurationErrors", reader)
    )
  }

  /**
   * A null argument throws before anything is written, so the writer is left untouched.
   */
  override fun toJson(writer: JsonWriter, value: BoolFormStorable?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options, with value and valueAssigned both going
    // through the one booleanAdapter.
    writer.beginObject()
    writer.name("uniqueId")
    stringAdapter.toJson(writer, value.uniqueId)
    writer.name("formScheme")
    iFormItemSchemeAdapter.toJson(writer, value.formScheme)
    writer.name("value")
    booleanAdapter.toJson(writer, value.value)
    writer.name("valueAssigned")
    booleanAdapter.toJson(writer, value.valueAssigned)
    writer.name("isVisibleEvaluated")
    nullableBooleanAdapter.toJson(writer, value.isVisibleEvaluated)
    writer.name("defaultValueEvaluated")
    nullableBooleanAdapter.toJson(writer, value.defaultValueEvaluated)
    writer.name("expressionResultErrors")
    listOfStringAdapter.toJson(writer, value.expressionResultErrors)
    writer.name("configurationErrors")
    listOfStringAdapter.toJson(writer, value.configurationErrors)
    writer.endObject()
  }

}
