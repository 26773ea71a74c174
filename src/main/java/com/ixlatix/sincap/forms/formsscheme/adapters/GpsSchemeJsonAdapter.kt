/*
 * Converts between GpsScheme objects and JSON objects, with Moshi adapters for strings, booleans
 * and SchemaTypes built once in the constructor. fromJson requires every string and boolean field
 * to be present and non-null. It accepts isVisible as either a JSON string or a boolean and
 * discards the type key. toJson writes all fields, including type, and applies the same
 * string-or-boolean rule to isVisible.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.GpsScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GpsSchemeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GpsScheme>() {
  /**
   * Each name's index is the branch number in fromJson, from id 0 to isGroup 9; reordering this
   * list shifts which branch handles which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description",
      "type", "typeLabel", "icono", "code", "isVisible", "isVisibleExpression", "isGroup")

  /**
   * One non-null String adapter serves id, name, description, typeLabel, icono, code and the
   * string form of isVisible.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  /**
   * Used only by toJson, because fromJson skips the type value.
   */
  private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
      moshi.adapter<SchemaTypes>(SchemaTypes::class.java, emptySet(), "type")

  /**
   * Reads and writes the three boolean fields, including the boolean form of isVisible.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "isVisibleExpression")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("GpsScheme").append(')')
  }
      override fun fromJson(reader: JsonReader): GpsScheme {
          var id: String? = null
          var name: String? = null
          var description: String? = null
          var typeLabel: String? = null
          var icono: String? = null
          var code: String? = null
          var isVisible: Any? = null
          var isVisibleExpression: Boolean? = null
          var isGroup: Boolean? = null
          reader.beginObject()
          while (reader.hasNext()) {
              when (reader.selectName(options)) {
                  0 -> {
                      // An explicit JSON null fails right here with unexpectedNull, while an
                      // absent key fails later with missingProperty when the object is built.
                      id = stringAdapter.fromJson(reader)
                      if (id == null) {
                          throw Util.unexpectedNull("id", "id", reader)
                      }
                  }
                  1 -> {
                      name = stringAdapter.fromJson(reader)
                      if (name == null) {
                          throw Util.unexpectedNull("name", "name", reader)
                      }
                  }
                  2 -> {
                      description = stringAdapter.fromJson(reader)
                      if (description == null) {
                          throw Util.unexpectedNull("description", "description", reader)
                      }
                  }
                  // "type" is not read back.
                  3 -> reader.skipValue()
                  4 -> {
                      typeLabel = stringAdapter.fromJson(reader)
                      if (typeLabel == null) {
                          throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
                      }
                  }
                  5 -> {
                      icono = stringAdapter.fromJson(reader)
                      if (icono == null) {
                          throw Util.unexpectedNull("icono", "icono", reader)
                      }
                  }
                  6 -> {
                      code = stringAdapter.fromJson(reader)
                      if (code == null) {
                          throw Util.unexpectedNull("code", "code", reader)
                      }
                  }
                  // peek only inspects the next token without consuming it, so the chosen adapter
                  // can then read it. For example, "a" is stored as a String, true as a Boolean,
                  // and 1 or null reaches the else branch and throws.
                  7 -> when(reader.peek()){
                        JsonReader.Token.STRING -> isVisible = stringAdapter.fromJson(reader)
                        JsonReader.Token.BOOLEAN -> isVisible = booleanAdapter.fromJson(reader)
                        else -> throw DesSerializationException(message = "isVisible has an non boolean or string value", reader = reader)
                      }
                  8 -> {
                      isVisibleExpression = booleanAdapter.fromJson(reader)
                      if (isVisibleExpression == null) {
                          throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression",
                              reader)
                      }
                  }
                  9 -> {
                      isGroup = booleanAdapter.fromJson(reader)
                      if (isGroup == null) {
                          throw Util.unexpectedNull("isGroup", "isGroup", reader)
                      }
                  }
                  -1 -> {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              }
          }
          reader.endObject()
          // Any key that never appeared leaves its local null, so it throws missingProperty here
          // naming that field. Because isVisible only gets a value through branch 7, it must be
          // present too.
          return GpsScheme(
              id = id ?: throw Util.missingProperty("id", "id", reader),
              name = name ?: throw Util.missingProperty("name", "name", reader),
              description = description ?: throw Util.missingProperty("description", "description",
                  reader),
              typeLabel = typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel",
                  reader),
              icono = icono ?: throw Util.missingProperty("icono", "icono", reader),
              code = code ?: throw Util.missingProperty("code", "code", reader),
              isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
              isVisibleExpression = isVisibleExpression ?: throw
                  Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader),
              isGroup = isGroup ?: throw Util.missingProperty("isGroup", "isGroup", reader)
          )
      }

      /**
       * A null value is refused outright rather than written as JSON null.
       */
      override fun toJson(writer: JsonWriter, value_: GpsScheme?) {
          if (value_ == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("id")
          stringAdapter.toJson(writer, value_.id)
          writer.name("name")
          stringAdapter.toJson(writer, value_.name)
          writer.name("description")
          stringAdapter.toJson(writer, value_.description)
          writer.name("type")
          // type is written here even though fromJson drops it, so a write followed by a read does
          // not carry this value over.
          schemaTypesAdapter.toJson(writer, value_.type)
          writer.name("typeLabel")
          stringAdapter.toJson(writer, value_.typeLabel)
          writer.name("icono")
          stringAdapter.toJson(writer, value_.icono)
          writer.name("code")
          stringAdapter.toJson(writer, value_.code)
          writer.name("isVisible")
          // Mirrors the read rule: a String or Boolean goes to its adapter, and any other runtime
          // type throws SerializationException naming that type, after the isVisible name has
          // already been written.
          when(value_.isVisible){
            is String -> stringAdapter.toJson(writer, value_.isVisible)
            is Boolean -> booleanAdapter.toJson(writer, value_.isVisible)
            else -> throw SerializationException("Error trying serializing isVisible is " +
                    "${value_.isVisible::class.java.typeName} expected String or Boolean",
                writer = writer)
          }
          writer.name("isVisibleExpression")
          booleanAdapter.toJson(writer, value_.isVisibleExpression)
          writer.name("isGroup")
          booleanAdapter.toJson(writer, value_.isGroup)
          writer.endObject()
      }
}
