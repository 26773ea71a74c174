/*
 * Reads and writes LoginRequestDto as a JSON object with the keys userName, password and deviceId,
 * using one Moshi String adapter for all three fields. fromJson accepts the keys in any order and
 * holds each value in a nullable local. It builds the DTO only after the object closes, so a JSON
 * null value and an absent key each fail with a Moshi error. toJson always writes the three keys
 * in the same fixed order and throws on a null DTO.
 */
package com.ixlatix.sincap.services.httpservices.dtos.login.adapters

import com.ixlatix.sincap.services.httpservices.dtos.login.LoginRequestDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequestDto>() {

  /**
   * selectName returns a key's index in this list (userName 0, password 1, deviceId 2) or -1 for
   * any other key. Reordering these names means changing the when branches in fromJson to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userName", "password",
      "deviceId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "USER_NAME")

  /**
   * Capacity 37 is the exact length of the result: 21 characters of prefix, 15 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("LoginRequestDto").append(')')
  }

  override fun fromJson(reader: JsonReader): LoginRequestDto {
    var userName: String? = null
    var password: String? = null
    var deviceId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {

          // An explicit JSON null throws here, before the missing-property check at the end.
          0 ->
              userName =
                  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userName",
                      "userName", reader)

          1 ->
              password =
                  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                      "password", reader)

          2 ->
              deviceId =
                  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "deviceId",
                      reader)

          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // The value must be skipped as well as the name, or the next hasNext and selectName
            // calls would start at the unread value.
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value read wins. A key that never appeared throws
    // missingProperty here.
    return LoginRequestDto(
        userName = userName ?: throw Util.missingProperty("userName", "userName", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userName")
    stringAdapter.toJson(writer, value_.userName)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }
}
