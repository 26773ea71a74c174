/*
 * Reads and writes ImageFormIndexStorable as a JSON object with the fields ultimaSincronizacion
 * and images, delegating the date and the list of statuses to adapters taken from the supplied
 * Moshi. images is required and must be non-null, while ultimaSincronizacion may be absent or
 * null. Unknown fields are skipped.
 */
package com.ixlatix.sincap.repositories.imagesforms.converters

import com.ixlatix.sincap.repositories.imagesforms.storables.ImageFormIndexStorable
import com.ixlatix.sincap.repositories.imagesforms.storables.ImageStatusStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

class ImageFormIndexStorableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageFormIndexStorable>() {

    /**
     * selectName returns the position of the name in this list, 0 or 1, or -1 for any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ultimaSincronizacion", "images")

    override fun fromJson(reader: JsonReader): ImageFormIndexStorable {
        var ultimaSincronizacion: ZonedDateTime? = null
        var images: List<ImageStatusStorable>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ultimaSincronizacion = nullableZonedDateTimeAdapter.fromJson(reader)
                // An explicit JSON null for images fails at once with unexpectedNull.
                1 -> images = listOfImageStatusStorableAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("images", "images", reader)
                -1 -> {
                    // Unknown fields are skipped with both their name and value, so extra data in
                    // stored JSON is tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing images field is detected only after the object ends; for example,
        // {"ultimaSincronizacion":null} throws missingProperty for images.
        return ImageFormIndexStorable(
            ultimaSincronizacion = ultimaSincronizacion,
            images = images ?: throw Util.missingProperty("images", "images", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ImageFormIndexStorable?) {
        // Null values are rejected; wrapping the adapter with nullSafe() writes JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ultimaSincronizacion")
        nullableZonedDateTimeAdapter.toJson(writer, value_.ultimaSincronizacion)
        writer.name("images")
        listOfImageStatusStorableAdapter.toJson(writer, value_.images)
        writer.endObject()
    }

    /**
     * Properties are initialized at construction, before any fromJson or toJson call, so their
     * place after the methods doesn't matter; moshi.adapter throws at that point if no
     * ZonedDateTime adapter is available.
     */
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "ultimaSincronizacion")

    /**
     * The element adapter for ImageStatusStorable is looked up in moshi when this property is
     * initialized.
     */
    private val listOfImageStatusStorableAdapter: JsonAdapter<List<ImageStatusStorable>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                ImageStatusStorable::class.java
            ), emptySet(), "images"
        )

    /**
     * Capacity 44 is exactly the length of the built string: 21 for "GeneratedJsonAdapter(", 22
     * for the class name, 1 for ")".
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ImageFormIndexStorable").append(")")
    }
}
