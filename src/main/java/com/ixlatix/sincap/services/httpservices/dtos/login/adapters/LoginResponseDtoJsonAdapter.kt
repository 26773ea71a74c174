/*
 * Reads and writes LoginResponseDto as a JSON object with the keys token, expiresInSeconds and
 * tokenType. The two text fields share one String adapter, and the number uses a long adapter.
 * fromJson gathers the values in any key order and skips unknown keys. It then builds the DTO once
 * the object closes, throwing if any value was null or absent. toJson writes the keys in fixed
 * order and throws on a null DTO.
 */
package com.ixlatix.sincap.services.httpservices.dtos.login.adapters

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginResponseDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponseDto>() {

  /**
   * The index order here (token 0, expiresInSeconds 1, tokenType 2) must match the when branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "expiresInSeconds",
      "tokenType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  /**
   * Long::class.javaPrimitiveType makes Moshi supply its adapter for primitive long rather than
   * boxed Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expiresInSeconds")

  /**
   * Capacity 38 is 21 prefix characters, 16 for the class name and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("LoginResponseDto").append(')')
  }

  override fun fromJson(reader: JsonReader): LoginResponseDto {
    var token: String? = null
    var expiresInSeconds: Long? = null
    var tokenType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {

          0 ->
              token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
                  reader)

          1 ->
              expiresInSeconds =
                  longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresInSeconds",
                      "expiresInSeconds", reader)

          2 ->
              tokenType =
                  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType",
                      "tokenType", reader)

          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // A repeated key keeps its last value, and any key never seen throws missingProperty here.
    return LoginResponseDto(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        expiresInSeconds = expiresInSeconds ?: throw Util.missingProperty("expiresInSeconds",
            "expiresInSeconds", reader),
        tokenType = tokenType ?: throw Util.missingProperty("tokenType", "tokenType", reader)
    )
  }

  /**
   * toJson does not go through tokenForHeader, so only the three stored fields appear in the
   * output.
   */
  override fun toJson(writer: JsonWriter, value_: LoginResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("expiresInSeconds")
    longAdapter.toJson(writer, value_.expiresInSeconds)
    writer.name("tokenType")
    stringAdapter.toJson(writer, value_.tokenType)
    writer.endObject()
  }
}
