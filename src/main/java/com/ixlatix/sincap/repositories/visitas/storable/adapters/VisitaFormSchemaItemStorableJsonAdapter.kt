/*
 * Reads and writes one JSON object that pairs a required form scheme with an optional form id,
 * mapping it to and from VisitaFormSchemaItemStorable. Both directions delegate the field values
 * to adapters obtained once from the Moshi instance at construction.
 */
package com.ixlatix.sincap.repositories.visitas.storable.adapters

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.repositories.visitas.storable.VisitaFormSchemaItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VisitaFormSchemaItemStorableJsonAdapter(moshi: Moshi) :
    JsonAdapter<VisitaFormSchemaItemStorable>() {

  /**
   * Match positions matter: "formScheme" is 0 and "formId" is 1, the cases that fromJson's when
   * branches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("formScheme", "formId")
  private val formSchemeAdapter: JsonAdapter<FormScheme> = moshi.adapter(FormScheme::class.java,
      emptySet(), "formScheme")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "formId")

  override fun toString(): String = buildString(50) {
    append("GeneratedJsonAdapter(").append("VisitaFormSchemaItemStorable").append(')')
  }

  override fun fromJson(reader: JsonReader): VisitaFormSchemaItemStorable {
    var formScheme: FormScheme? = null
    var formId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null here fails at once; a key that is absent is caught later, after
        // the loop.
        0 -> formScheme = formSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "formScheme", "formScheme", reader)
        // formId may be null or absent; either way it stays null.
        1 -> formId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume a name it fails to match, so both the name and its value
          // must be skipped before the loop can continue.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"formId":"x"} with no formScheme key reaches this point with formScheme still
    // null and throws.
    return VisitaFormSchemaItemStorable(
        formScheme = formScheme ?: throw Util.missingProperty("formScheme", "formScheme",
            reader),
        formId = formId
    )
  }

  override fun toJson(writer: JsonWriter, value_: VisitaFormSchemaItemStorable?) {
    if (value_ == null) {
      // Callers that need to write null must wrap this adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("formScheme")
    formSchemeAdapter.toJson(writer, value_.formScheme)
    writer.name("formId")
    nullableStringAdapter.toJson(writer, value_.formId)
    writer.endObject()
  }
}
