/*
 * Converts NavigationStorable to and from a JSON object with the keys "backstack" and
 * "currentRoute", handing each value to an adapter taken from the Moshi instance at construction.
 * Reading matches each name against a fixed options table, skips unknown names and lets a repeated
 * key overwrite the earlier value. The result is built only after the object closes, so both keys
 * must be present and non-null. Writing always emits both keys in the same order.
 */
package com.ixlatix.sincap.repositories.navigation.adapters

import com.ixlatix.sincap.repositories.navigation.storable.NavigationStorable
import com.ixlatix.sincap.services.state.StateItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NavigationStorableJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NavigationStorable>() {
  /**
   * The index of each string here is what selectName returns, so it must match the 0 and 1
   * branches in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("backstack",
          "currentRoute")

  private val listOfStateItemAdapter: JsonAdapter<List<StateItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StateItem::class.java),
          emptySet(), "backstack")

  private val stateItemAdapter: JsonAdapter<StateItem> = moshi.adapter(StateItem::class.java,
      emptySet(), "currentState")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("NavigationStorable").append(')')
  }

  override fun fromJson(reader: JsonReader): NavigationStorable {
    var backstack: List<StateItem>? = null
    var currentState: StateItem? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options, so extra keys in stored JSON are
      // tolerated rather than rejected.
      when (reader.selectName(options)) {
        0 -> {
          backstack = listOfStateItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "backstack", "backstack", reader)
        }
        1 -> {
          // The error names the property first and the JSON key second, because currentState is
          // stored under "currentRoute".
          currentState = stateItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "currentState", "currentRoute", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails here with missingProperty, while an explicit JSON null already failed
    // inside the loop with unexpectedNull.
    return NavigationStorable(
        backstack = backstack ?: throw Util.missingProperty("backstack", "backstack", reader),
        currentState = currentState ?: throw Util.missingProperty("currentState", "currentRoute",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: NavigationStorable?) {
    // A null value is rejected instead of written as JSON null; callers that need null must use
    // the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("backstack")
    listOfStateItemAdapter.toJson(writer, value.backstack)
    writer.name("currentRoute")
    stateItemAdapter.toJson(writer, value.currentState)
    writer.endObject()
  }
}
