/*
 * Converts AuthenticationStorable to and from a JSON object with Moshi, using one key for its only
 * property. Reading matches each name against a prebuilt options table and hands the value to a
 * String adapter obtained from the Moshi instance at construction. Writing emits the same key and
 * passes the value through that same adapter.
 */
package com.ixlatix.sincap.repositories.authentication.storables.adapters

import com.ixlatix.sincap.repositories.authentication.storables.AuthenticationStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

private const val LAST_AUTHENTICATED_USER = "lastAuthenticatedUser"

@Suppress("unused")
@OptIn(ExperimentalStdlibApi::class)
class AuthenticationStorableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AuthenticationStorable>() {
  /**
   * Index 0 of this table is what selectName returns in fromJson for this key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(LAST_AUTHENTICATED_USER)

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), LAST_AUTHENTICATED_USER)

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(")
      append("AuthenticationStorable")
      append(')')
    }

  override fun fromJson(reader: JsonReader): AuthenticationStorable {
    // Stays null when the key is missing or its value is JSON null, so an empty object yields an
    // AuthenticationStorable with no user.
    var lastAuthenticatedUser: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lastAuthenticatedUser = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects included, so extra keys do not stop
          // the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AuthenticationStorable(
        lastAuthenticatedUser = lastAuthenticatedUser
    )
  }

  override fun toJson(writer: JsonWriter, value_: AuthenticationStorable?) {
    // Only non-null values are handled here; callers wanting nulls must wrap the adapter with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name(LAST_AUTHENTICATED_USER)
    nullableStringAdapter.toJson(writer, value_.lastAuthenticatedUser)
    writer.endObject()
  }
}
