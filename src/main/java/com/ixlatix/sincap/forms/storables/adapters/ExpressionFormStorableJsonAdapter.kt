/*
 * Converts ExpressionFormStorable objects to and from JSON through Moshi, using one field-type
 * adapter per kind of value, all obtained once when the adapter is built. fromJson accepts the
 * keys in any order and collects them into local nullable variables, skipping keys it does not
 * know. It then builds the object, throwing when a required key is absent or holds JSON null. The
 * "value" key is decoded by token type rather than by one adapter, while toJson writes all seven
 * keys in a fixed order and sends value through an adapter for Any.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.storables.ExpressionFormStorable
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class ExpressionFormStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ExpressionFormStorable>() {
  /**
   * The position of each name here is the index that selectName returns, so 0 is uniqueId and 6 is
   * configurationErrors; reordering this list without reordering the branches in fromJson assigns
   * values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uniqueId",
      "formScheme", "value", "valueAssigned", "isVisibleEvaluated", "expressionResultErrors",
      "configurationErrors")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uniqueId")

  private val iFormItemSchemeAdapter: JsonAdapter<IFormItemScheme> =
      moshi.adapter(IFormItemScheme::class.java, emptySet(), "formScheme")

  /**
   * Only toJson uses this adapter; fromJson reads value with the string, boolean or BigDecimal
   * adapter chosen from the token.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(
      Any::class.java , emptySet(), "value")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType
      ?: Boolean::class.java , emptySet(), "valueAssigned")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "value")

  /**
   * Uses the boxed Boolean type so that isVisibleEvaluated can hold null, unlike valueAssigned,
   * which goes through the primitive adapter and rejects null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "isVisibleEvaluated")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, String::class.java), emptySet(), "expressionResultErrors")

  override fun toString(): String = "GeneratedJsonAdapter(ExpressionFormStorable)"

  override fun fromJson(reader: JsonReader): ExpressionFormStorable {
    var uniqueId: String? = null
    var formScheme: IFormItemScheme? = null
    var value: Any? = null
    var valueAssigned: Boolean? = null
    var isVisibleEvaluated: Boolean? = null
    var expressionResultErrors: List<String>? = null
    var configurationErrors: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key that is not in options, and the index within options
      // otherwise.
      when (reader.selectName(options)) {
        -1 -> {
          // Both the name and its value must be consumed so that the next hasNext and selectName
          // calls start at the following key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueId",
              "uniqueId", reader)
        }
        1 -> {
          formScheme = iFormItemSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "formScheme", "formScheme", reader)
        }
        2 -> {
          // peek inspects the token without consuming it, so the matching adapter can still read
          // it; a JSON null, object or array falls to the else branch and throws.
          when (reader.peek()) {
            JsonReader.Token.STRING -> {
              // Numeric strings become BigDecimal, other strings are kept as they are
              val stringValue = stringAdapter.fromJson(reader)
              // For example, "12.5" becomes BigDecimal 12.5, "abc" makes the BigDecimal
              // constructor throw and runCatching keeps the string "abc", and "" takes
              // Results.defaultExpressionDefaultValue.
              value = if (!stringValue.isNullOrEmpty()) {
                runCatching { BigDecimal(stringValue) }.getOrDefault(stringValue)
              } else {
                Results.defaultExpressionDefaultValue
              }
            }
            JsonReader.Token.BOOLEAN -> {
              value = booleanAdapter.fromJson(reader)
            }
            JsonReader.Token.NUMBER -> {
              value = bigDecimalAdapter.fromJson(reader)
            }
            else -> throw DesSerializationException("isVisible has an non boolean or string value",
                reader)
          }
        }
        3 ->{
          valueAssigned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "valueAssigned", "valueAssigned", reader)
        }
        // JSON null is accepted here, and the field also stays null when the key is absent.
        4 -> isVisibleEvaluated = nullableBooleanAdapter.fromJson(reader)
        5 -> {
          expressionResultErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "expressionResultErrors", "expressionResultErrors", reader)
        }
        6 -> {
          configurationErrors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "configurationErrors", "configurationErrors", reader)
        }
      }
    }
    reader.endObject()
    // Only value and isVisibleEvaluated may be left unset; if a key repeats in the input, the last
    // occurrence wins because each branch overwrites its variable.
    return ExpressionFormStorable(
        uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
        formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme", reader),
        value = value,
        valueAssigned = valueAssigned ?: throw Util.missingProperty("valueAssigned", "valueAssigned",
            reader),
        isVisibleEvaluated = isVisibleEvaluated,
        expressionResultErrors = expressionResultErrors ?: throw Util.missingProperty(
            "expressionResultErrors", "expressionResultErrors", reader),
        configurationErrors = configurationErrors ?: throw Util.missingProperty(
            "configurationErrors", "configurationErrors", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ExpressionFormStorable?) {
    // A null argument is rejected; callers that need to write null must wrap the adapter with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uniqueId")
    stringAdapter.toJson(writer, value_.uniqueId)
    writer.name("formScheme")
    iFormItemSchemeAdapter.toJson(writer, value_.formScheme)
    writer.name("value")
    // The Any adapter picks its output by the runtime class of value, whereas fromJson picks by
    // token, so a String value such as "12" is written as a JSON string and is read back as
    // BigDecimal 12.
    nullableAnyAdapter.toJson(writer, value_.value)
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
