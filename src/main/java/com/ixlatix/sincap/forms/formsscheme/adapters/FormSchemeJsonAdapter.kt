/*
 * Converts between FormScheme objects and JSON objects with the keys Properties, DataSources, id,
 * nombre and version, using Moshi. The constructor builds the child adapters once from the given
 * Moshi instance, and both directions reuse them. fromJson reads each known key into a local
 * nullable, skips unknown keys, then builds the FormScheme. A missing Properties always fails. A
 * missing id, nombre or version fails only while the companion flag isSystemUnderTesting is false;
 * when it is true, fallback values fill them in.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.FormScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.datasource.DataSourceScheme
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

class FormSchemeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormScheme>() {
  /**
   * Each name's index in this list is the branch number selectName returns in fromJson (Properties
   * 0 through version 4), so changing the order changes which branch handles which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Properties",
      "DataSources", "id", "nombre", "version")

  private val nullableListOfIFormItemSchemeAdapter:
      JsonAdapter<List<IFormItemScheme>?> =
      moshi.adapter<List<IFormItemScheme>?>(Types.newParameterizedType(List::class.java,
      IFormItemScheme::class.java), emptySet(), "Properties")

  private val nullableListOfDataSourceSchemeAdapter:
      JsonAdapter<List<DataSourceScheme>?> =
      moshi.adapter<List<DataSourceScheme>?>(Types.newParameterizedType(List::class.java,
      DataSourceScheme::class.java), emptySet(), "DataSources")

  /**
   * Serves both id and nombre, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "version")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("FormScheme").append(')')
  }
      override fun fromJson(reader: JsonReader): FormScheme {
          var properties: List<IFormItemScheme>? = null
          var dataSources: List<DataSourceScheme>? = null
          var id: String? = null
          var nombre: String? = null
          var version: Int? = null
          reader.beginObject()
          // A key that appears twice keeps its last value, because each branch overwrites the
          // local.
          while (reader.hasNext()) {
              // selectName returns -1 for any name not in options, and that branch consumes both
              // the name and its value.
              when (reader.selectName(options)) {
                  0 -> properties = nullableListOfIFormItemSchemeAdapter.fromJson(reader)
                  1 -> dataSources = nullableListOfDataSourceSchemeAdapter.fromJson(reader)
                  2 -> id = nullableStringAdapter.fromJson(reader)
                  3 -> nombre = nullableStringAdapter.fromJson(reader)
                  4 -> version = nullableIntAdapter.fromJson(reader)
                  -1 -> {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              }
          }
          reader.endObject()
          // A key given as JSON null leaves its local null, so it is treated exactly like an
          // absent key.
          return FormScheme(
              properties = properties ?: throw Util.missingProperty("properties", "properties",
                      reader),
              dataSources = dataSources?.toMutableList(),
              id = id ?: (isSystemUnderTesting || throw
                  Util.missingProperty("id", "id", reader)).let { UUID.randomUUID().toString() },
              nombre = nombre ?: (isSystemUnderTesting || throw
                  Util.missingProperty("nombre", "nombre", reader)).let { "Some Name" },
              version = version ?: (isSystemUnderTesting || throw
                  Util.missingProperty("version", "version", reader)).let { 0 }
          )
      }

      /**
       * Writes id, nombre and version first, then Properties and DataSources, which is a different
       * order from the option list; readers match by name, so the order doesn't matter for
       * fromJson.
       */
      override fun toJson(writer: JsonWriter, value_: FormScheme?) {
          if (value_ == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("id")
          nullableStringAdapter.toJson(writer, value_.id)
          writer.name("nombre")
          nullableStringAdapter.toJson(writer, value_.nombre)
          writer.name("version")
          nullableIntAdapter.toJson(writer, value_.version)
          writer.name("Properties")
          nullableListOfIFormItemSchemeAdapter.toJson(writer, value_.properties)
          writer.name("DataSources")
          nullableListOfDataSourceSchemeAdapter.toJson(writer, value_.dataSources)
          writer.endObject()
      }

  companion object {
      /**
       * Shared by every instance of this adapter, so setting it changes how all later parses treat
       * missing id, nombre and version.
       */
      var isSystemUnderTesting: Boolean = false
  }
}
