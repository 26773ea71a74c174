/*
 * Maps SchemaTypes values to JSON strings and back. Reading matches a string against entry names
 * without regard to case, passes JSON null through as null and rejects any other token with
 * JsonDataException, while writing uses SchemaTypes.getJsonValueForType.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class SchemaTypesAdapter : JsonAdapter<SchemaTypes>() {
  override fun fromJson(reader: JsonReader): SchemaTypes? {
    val token = reader.peek()
    return when (token) {
      JsonReader.Token.NULL -> {
        reader.nextNull<SchemaTypes>()
      }

      JsonReader.Token.STRING -> {
        val string = reader.nextString()
        // Both sides are lowercased so that case is ignored; a string that matches no entry throws
        // IllegalArgumentException rather than JsonDataException.
        SchemaTypes.entries.find { it.name.lowercase() == string.lowercase() }
          ?: throw IllegalArgumentException("Unknown enum value: $string")
      }

      else -> {
        throw JsonDataException(
          "Expected string but was $token at path ${reader.path}"
        )
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: SchemaTypes?) {
    if (value != null) {
      writer.value(SchemaTypes.getJsonValueForType(value))
    } else {
      writer.nullValue()
    }
  }
}
