/*
 * Converts a BoolScheme to and from a JSON object with Moshi. It uses the same read-then-build
 * flow as the barcode scheme adapter, extended by two fields: defaultValue and
 * defaultValueExpression. fromJson collects each named value into a nullable local, using one of
 * three adapters built once from the given Moshi. After the object closes, it requires that all
 * eleven stored fields were seen. toJson writes twelve names in a fixed order. isVisible and
 * defaultValue may each be a string or a boolean, and reading and writing both branch on which
 * kind is present.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.BoolScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoolSchemeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BoolScheme>() {
  /**
   * Case numbers in fromJson follow this list's order: "defaultValue" is 10 and
   * "defaultValueExpression" is 11, so inserting a name earlier shifts every later case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description", "type", "typeLabel", "icono", "code", "isVisible", "isVisibleExpression", "isGroup", "defaultValue", "defaultValueExpression")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val schemaTypesAdapter: JsonAdapter<SchemaTypes> = moshi.adapter(SchemaTypes::class.java, emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")

  /**
   * The capacity 32 matches the length of "GeneratedJsonAdapter(BoolScheme)", which is 21 + 10 + 1
   * characters.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("BoolScheme").append(')') }

  /**
   * An explicit null for a string or boolean field throws unexpectedNull immediately, and an
   * absent name throws missingProperty only at construction. A duplicated name overwrites the
   * earlier value.
   */
  override fun fromJson(reader: JsonReader): BoolScheme {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var typeLabel: String? = null
    var icono: String? = null
    var code: String? = null
    var isVisible: Any? = null
    var isVisibleExpression: Boolean? = null
    var isGroup: Boolean? = null
    // defaultValue is declared Any? because, like isVisible, it holds either a String or a
    // Boolean.
    var defaultValue: Any? = null
    var defaultValueExpression: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
        // The "type" value is read past and never reaches the BoolScheme constructor.
        3 -> reader.skipValue()
        4 -> typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
        5 -> icono = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icono", "icono", reader)
        6 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        7 -> {
          // The next token is peeked, not consumed, to choose the adapter; a string such as "a ==
          // b" stays a String, while true stays a Boolean.
          isVisible =  when(reader.peek()){
            JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
            JsonReader.Token.BOOLEAN -> booleanAdapter.fromJson(reader)
            else -> throw DesSerializationException("isVisible has an non boolean or string value", reader)
          }
        }
        8 -> isVisibleExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
        9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGroup", "isGroup", reader)
        10 -> {
          // This applies the same rule to defaultValue. For example, "defaultValue": "false" keeps
          // the String "false" rather than turning it into a Boolean, and a number or null throws
          // DesSerializationException.
          defaultValue =  when(reader.peek()){
            JsonReader.Token.STRING -> stringAdapter.fromJson(reader)
            JsonReader.Token.BOOLEAN -> booleanAdapter.fromJson(reader)
            else -> throw DesSerializationException("defaultValue has an non boolean or string value", reader)
          }
        }
        11 -> defaultValueExpression = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("defaultValueExpression", "defaultValueExpression", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Closing the object first means missing fields are reported only after the whole object has
    // been read.
    reader.endObject()
    return BoolScheme(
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
        isGroup = isGroup ?: throw Util.missingProperty("isGroup", "isGroup", reader),
        defaultValue = defaultValue ?: throw Util.missingProperty("defaultValue", "defaultValue",
            reader),
        defaultValueExpression = defaultValueExpression ?: throw
            Util.missingProperty("defaultValueExpression", "defaultValueExpression", reader)
    )
  }

  /**
   * A null scheme throws instead of writing JSON null. Every name is written, including "type",
   * which fromJson discards.
   */
  override fun toJson(writer: JsonWriter, value: BoolScheme?) {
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
    // A value that is neither String nor Boolean throws SerializationException naming its actual
    // class.
    when(value.isVisible){
      is String -> stringAdapter.toJson(writer,value.isVisible)
      is Boolean -> booleanAdapter.toJson(writer,value.isVisible)
      else -> throw SerializationException("Error trying serializing isVisible is ${value.isVisible::class.java.typeName} expected String or Boolean", writer)
    }
    writer.name("isVisibleExpression")
    booleanAdapter.toJson(writer, value.isVisibleExpression)
    writer.name("isGroup")
    booleanAdapter.toJson(writer, value.isGroup)
    writer.name("defaultValue")
    // defaultValue follows the same String-or-Boolean rule; a String "true" is written as the JSON
    // string "true", not the literal true.
    when(value.defaultValue){
      is String -> stringAdapter.toJson(writer,value.defaultValue)
      is Boolean -> booleanAdapter.toJson(writer,value.defaultValue)
      else -> throw SerializationException("Error trying serializing defaultValue is ${value.defaultValue::class.java.typeName} expected String or Boolean", writer)    }
    // defaultValueExpression is always written as a boolean after defaultValue, matching the order
    // of the name table.
    writer.name("defaultValueExpression")
    booleanAdapter.toJson(writer, value.defaultValueExpression)
    writer.endObject()
  }
}
