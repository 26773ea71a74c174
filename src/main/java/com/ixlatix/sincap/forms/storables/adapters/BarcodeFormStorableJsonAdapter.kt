/*
 * Converts BarcodeFormStorable objects to and from JSON objects with Moshi. The constructor asks
 * the given Moshi for one child adapter per field type, and both directions pass each field
 * through them. fromJson collects keys in any order into nullable locals and builds the object
 * only after the whole JSON object is read, rejecting required keys that are missing or null.
 * toJson writes all seven keys in one fixed order.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.storables.BarcodeFormStorable
import com.ixlatix.sincap.forms.storables.BarcodeResultStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

private const val UNIQUE_ID = "uniqueId"

@Suppress("unused")
class BarcodeFormStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BarcodeFormStorable>() {

  /**
   * The position of each name here is the index selectName returns, so fromJson's branches 0 to 6
   * must stay in step with this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uniqueId", "formScheme",
      "value", "valueAssigned", "isVisibleEvaluated", "expressionResultErrors",
      "configurationErrors")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uniqueId")

  private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
      moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

  /**
   * nullSafe() lets a JSON null read as null and a null value be written as a null, so the value
   * field may be null or missing.
   */
  private val nullableBarcodeResultStorableAdapter: JsonAdapter<BarcodeResultStorable?> =
      moshi.adapter<BarcodeResultStorable?>(BarcodeResultStorable::class.java,
          emptySet(), "value").nullSafe()

  /**
   * The primitive-type adapter serves the required valueAssigned, and the object-type one below
   * serves isVisibleEvaluated, which may stay null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "valueAssigned")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isVisibleEvaluated")

  /**
   * Both error lists are List<String>, so this single adapter serves expressionResultErrors and
   * configurationErrors.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
          emptySet(), "expressionResultErrors")

  /**
   * A capacity of 41 is exactly the finished length: 21 characters of prefix, 19 of the class name
   * and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("BarcodeFormStorable").append(')')
  }

  override fun fromJson(reader: JsonReader): BarcodeFormStorable {
    var uniqueId: String? = null
    var formScheme: IFormItemScheme? = null
    var value: BarcodeResultStorable? = null
    var valueAssigned: Boolean? = null
    var isVisibleEvaluated: Boolean? = null
    var expressionResultErrors: List<String>? = null
    var configurationErrors: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns a key's index in options, or -1 for any other key; a key that appears
      // twice keeps its last value.
      when (reader.selectName(options)) {
        0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("uniqueId", "uniqueId", reader)
        1 -> formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("formScheme", "formScheme", reader)
        // There is no null check here, so a JSON null or an absent key leaves value null, as
        // branch 4 does for isVisibleEvaluated.
        2 -> value = nullableBarcodeResultStorableAdapter.fromJson(reader)
        3 -> valueAssigned = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("valueAssigned", "valueAssigned", reader)
        4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
        5 -> expressionResultErrors = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("expressionResultErrors", "expressionResultErrors", reader)
        6 -> configurationErrors = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("configurationErrors", "configurationErrors", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared throws missingProperty here, while one present as JSON
    // null has already thrown unexpectedNull inside the loop. For example, an object without
    // configurationErrors fails only after every other key is read.
    return BarcodeFormStorable(
        uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
        formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
        value = value,
        valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned",
            "valueAssigned", reader),
        isVisibleEvaluated = isVisibleEvaluated,
        expressionResultErrors = expressionResultErrors ?: throw
            Util.missingProperty("expressionResultErrors", "expressionResultErrors", reader),
        configurationErrors = configurationErrors ?: throw
            Util.missingProperty("configurationErrors", "configurationErrors", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BarcodeFormStorable?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options.
    writer.beginObject()
    writer.name("uniqueId")
    stringAdapter.toJson(writer, value_.uniqueId)
    writer.name("formScheme")
    iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
    writer.name("value")
    nullableBarcodeResultStorableAdapter.toJson(writer, value_.value)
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
