/*
 * Converts RepeatScheme objects to and from JSON objects with Moshi, using adapters that are
 * fetched once from the Moshi instance when the adapter is built. Reading collects each key into a
 * nullable local, accepts keys in any order and skips unknown ones. It builds the RepeatScheme
 * only after the object closes and fails if a required field never arrived. The fields isVisible,
 * minQuantity and maxQuantity hold either a string or a typed value, so both directions pick an
 * adapter by JSON token or by runtime type.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.RepeatScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RepeatSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<RepeatScheme>() {
  /**
   * selectName returns a key's position in this list, so the when branches in fromJson depend on
   * this exact order; matching is case-sensitive, so the key only matches when spelled
   * "Properties" with a capital P.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description",
    "type", "typeLabel", "icono", "code", "isVisible", "isVisibleExpression", "isGroup",
    "Properties", "minQuantity", "minQuantityExpression", "maxQuantity", "maxQuantityExpression")

  /**
   * One adapter per value type serves every field of that type; the trailing name is only a label
   * Moshi uses when it reports a failed lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
      moshi.adapter(SchemaTypes::class.java, emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isVisibleExpression")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "decimals")

  private val nullableListOfIFormItemSchemeAdapter: JsonAdapter<List<IFormItemScheme>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, IFormItemScheme::class.java),
      emptySet(), "properties")

  /**
   * The capacity 34 is exactly the length of "GeneratedJsonAdapter(RepeatScheme)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RepeatScheme").append(')')
    }

  override fun fromJson(reader: JsonReader): RepeatScheme {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var typeLabel: String? = null
    var icono: String? = null
    var code: String? = null
    // Holds either a String or a Boolean, depending on the JSON token; the quantity locals below
    // hold a String or an Int in the same way.
    var isVisible: Any? = null
    var isVisibleExpression: Boolean? = null
    var isGroup: Boolean? = null
    var properties: List<IFormItemScheme>? = null
    var minQuantity: Any? = null
    var minQuantityExpression: Boolean? = null
    var maxQuantity: Any? = null
    var maxQuantityExpression: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice overwrites its local, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> description = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("description", "description", reader)
        // The "type" value is consumed and discarded; nothing from it reaches the RepeatScheme
        // constructor, although toJson writes value.type.
        3 -> reader.skipValue()
        4 -> typeLabel = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
        5 -> icono = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("icono", "icono", reader)
        6 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        // Any token other than a string or a boolean, JSON null included, ends in
        // DesSerializationException carrying the reader path.
        7 -> isVisible = when (reader.peek()) {
            Token.STRING -> stringAdapter.fromJson(reader)
            Token.BOOLEAN -> booleanAdapter.fromJson(reader)
            else -> throw DesSerializationException("${reader.path} isVisible has an non boolean or string value", reader)
          }
        8 -> isVisibleExpression = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
        9 -> isGroup = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGroup",
            "isGroup", reader)
        // Unlike most fields, properties has no null check, so an absent key or a null value
        // leaves it null in the result.
        10 -> properties = nullableListOfIFormItemSchemeAdapter.fromJson(reader)
        11 -> minQuantity = when (reader.peek()) {
          Token.STRING -> stringAdapter.fromJson(reader)
          // A number goes through the Int adapter, which fails on values that are not an Int, such
          // as 2.5; the maxQuantity branch below follows the same rule.
          Token.NUMBER -> intAdapter.fromJson(reader)
          else -> throw DesSerializationException("minQuantity has an non integer or string value", reader)
        }
        12 -> minQuantityExpression = booleanAdapter.fromJson(reader)
        13 -> maxQuantity = when (reader.peek()) {
          Token.STRING -> stringAdapter.fromJson(reader)
          Token.NUMBER -> intAdapter.fromJson(reader)
          else -> throw DesSerializationException("maxQuantity has an non integer or string value", reader)
        }
        14 -> maxQuantityExpression = booleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked in argument order, so when several are missing, only the first
    // one (id before name, and so on) is reported.
    return RepeatScheme(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        typeLabel = typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel", reader),
        icono = icono ?: throw Util.missingProperty("icono", "icono", reader),
        code = code ?: throw Util.missingProperty("code", "code", reader),
        isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
        isVisibleExpression = isVisibleExpression ?: throw Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader),
        isGroup = isGroup ?: throw Util.missingProperty("isGroup", "isGroup", reader),
        properties = properties,
        minQuantity = minQuantity ?: throw Util.missingProperty("minQuantity", "minQuantity", reader),
        minQuantityExpression = minQuantityExpression ?: throw Util.missingProperty("minQuantityExpression", "minQuantityExpression", reader),
        maxQuantity = maxQuantity ?: throw Util.missingProperty("maxQuantity", "maxQuantity", reader),
        maxQuantityExpression = maxQuantityExpression ?: throw Util.missingProperty("maxQuantityExpression", "maxQuantityExpression", reader),
    )
  }

  /**
   * Writes all fifteen keys in a fixed order, whichever of them were present when read; a null
   * value throws at once, so nullable output needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: RepeatScheme?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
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
    // Picking the adapter by runtime type means a String is read back through the STRING branch of
    // fromJson and a Boolean through the BOOLEAN branch; any other type throws with its class
    // name.
    when (value.isVisible) {
      is String -> stringAdapter.toJson(writer, value.isVisible)
      is Boolean -> booleanAdapter.toJson(writer, value.isVisible)
      else -> throw SerializationException("Error trying serializing isVisible is ${value.isVisible!!::class.java.typeName} expected String or Boolean", writer)
    }
    writer.name("isVisibleExpression")
    booleanAdapter.toJson(writer, value.isVisibleExpression)
    writer.name("isGroup")
    booleanAdapter.toJson(writer, value.isGroup)
    // The capital P matches the "Properties" entry in options, so this output reads back into
    // properties.
    writer.name("Properties")
    nullableListOfIFormItemSchemeAdapter.toJson(writer, value.properties)
    writer.name("minQuantity")
    // Only String or Int is accepted, matching the STRING and NUMBER branches of fromJson;
    // maxQuantity below follows the same rule.
    when (value.minQuantity) {
      is String -> stringAdapter.toJson(writer, value.minQuantity)
      is Int -> intAdapter.toJson(writer, value.minQuantity)
      else -> throw SerializationException("Error trying serializing minQuantity is ${value.minQuantity!!::class.java.typeName} expected String or Int", writer)
    }
    writer.name("minQuantityExpression")
    booleanAdapter.toJson(writer, value.minQuantityExpression)
    writer.name("maxQuantity")
    when (value.maxQuantity) {
      is String -> stringAdapter.toJson(writer, value.maxQuantity)
      is Int -> intAdapter.toJson(writer, value.maxQuantity)
      else -> throw SerializationException("Error trying serializing maxQuantity is ${value.maxQuantity!!::class.java.typeName} expected String or Int", writer)
    }
    writer.name("maxQuantityExpression")
    booleanAdapter.toJson(writer, value.maxQuantityExpression)
    writer.endObject()
  }
}
