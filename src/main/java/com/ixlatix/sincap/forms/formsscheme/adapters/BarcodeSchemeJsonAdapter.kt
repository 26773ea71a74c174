/*
 * Converts a BarcodeScheme to and from a JSON object with Moshi. fromJson walks the object's names
 * and matches each against a fixed name table. It decodes each value with one of three adapters,
 * built once from the Moshi passed in, and builds the scheme only after the object is closed, so
 * every required field must have appeared by then. toJson writes the same names in a fixed order.
 * isVisible is the one field whose value may be a string or a boolean, and both directions branch
 * on which kind it holds.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.BarcodeScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BarcodeSchemeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BarcodeScheme>() {
  /**
   * selectName returns the position in this list, so "id" is 0 and "isGroup" is 9; the numbered
   * cases in fromJson depend on this order, and adding or moving a name means renumbering them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description", "type", "typeLabel", "icono", "code", "isVisible", "isVisibleExpression", "isGroup")

  /**
   * This one adapter serves every string field and also the string form of isVisible.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val schemaTypesAdapter: JsonAdapter<SchemaTypes> = moshi.adapter(SchemaTypes::class.java, emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")

  /**
   * The capacity 35 is the exact length of "GeneratedJsonAdapter(BarcodeScheme)", which is 21 + 13
   * + 1 characters.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BarcodeScheme").append(')') }

  /**
   * Each field stays null until its name is seen. An explicit JSON null throws unexpectedNull at
   * once, while a name that never appears throws missingProperty only after the object ends. If a
   * name is repeated, its last value wins.
   */
  override fun fromJson(reader: JsonReader): BarcodeScheme {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var typeLabel: String? = null
    var icono: String? = null
    var code: String? = null
    // isVisible is declared Any? because it ends up holding either a String or a Boolean.
    var isVisible: Any? = null
    var isVisibleExpression: Boolean? = null
    var isGroup: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
        // The "type" value is consumed and discarded; it is never passed to the BarcodeScheme
        // constructor.
        3 -> reader.skipValue()
        4 -> typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
        5 -> icono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icono", "icono", reader)
        6 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        7 -> {
          // peek looks at the next token without consuming it. For example, "isVisible": "x > 1"
          // yields the String "x > 1" and "isVisible": false yields Boolean false, while a number,
          // object or null throws DesSerializationException.
          isVisible =  when(reader.peek()){
            JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
            JsonReader.Token.BOOLEAN -> booleanAdapter.fromJson(reader)
            else -> throw DesSerializationException("isVisible has an non boolean or string value", reader)
          }
        }
        8 -> isVisibleExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
        9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGroup", "isGroup", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is closed before any missing field is checked, so a truncated object fails here
    // rather than in the constructor.
    reader.endObject()
    return BarcodeScheme(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        typeLabel = typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel", reader),
        icono = icono ?: throw Util.missingProperty("icono", "icono", reader),
        code = code ?: throw Util.missingProperty("code", "code", reader),
        isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
        isVisibleExpression = isVisibleExpression ?: throw
            Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader),
        isGroup = isGroup ?: throw Util.missingProperty("isGroup", "isGroup", reader)
    )
  }

  /**
   * All ten names are written, including "type" from value.type, even though fromJson ignores that
   * field.
   */
  override fun toJson(writer: JsonWriter, value: BarcodeScheme?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("type")
    schemaTypesAdapter.toJson(writer, value.type)
    writer.name("typeLabel")
    stringAdapter.toJson(writer, value.typeLabel)
    writer.name("icono")
    stringAdapter.toJson(writer, value.icono)
    writer.name("code")
    stringAdapter.toJson(writer, value.code)
    writer.name("isVisible")
    // Any other runtime kind throws SerializationException naming its class; for example, a boxed
    // Int is reported as java.lang.Integer.
    when(value.isVisible){
      is String -> stringAdapter.toJson(writer, value.isVisible)
      is Boolean -> booleanAdapter.toJson(writer, value.isVisible)
      else -> throw SerializationException("Error trying serializing isVisible is ${value.isVisible::class.java.typeName} expected String or Boolean", writer)
    }
    writer.name("isVisibleExpression")
    booleanAdapter.toJson(writer, value.isVisibleExpression)
    writer.name("isGroup")
    booleanAdapter.toJson(writer, value.isGroup)
    writer.endObject()
  }
}
