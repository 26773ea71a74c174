/*
 * Reads and writes ImageStatusStorable as a flat JSON object of seven fields. fromJson collects
 * each known field into a nullable local, skips unknown names, and builds the object only after
 * the closing brace. It fails when a required field is missing or explicitly null; only
 * synchronizedTime and confirmationId may be absent. toJson writes every field in the order the
 * options list them.
 */
package com.ixlatix.sincap.repositories.imagesforms.converters

import com.ixlatix.sincap.repositories.imagesforms.storables.ImageStatusStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

class ImageStatusStorableJsonAdapter(moshi: Moshi) : JsonAdapter<ImageStatusStorable>() {
    /**
     * Indexes 0 to 6 from selectName match the when branches in fromJson, so reordering this list
     * means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "key",
            "addedTime",
            "lastUpdateTime",
            "synchronized",
            "synchronizedTime",
            "confirmationId",
            "formId"
        )

    /**
     * Shared by key and formId, both required strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "key")

    /**
     * Shared by addedTime and lastUpdateTime, both required.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "addedTime")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "synchronized")

    /**
     * Used only for synchronizedTime, which stays null until an image is uploaded.
     */
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "synchronizedTime")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "confirmationId")

    override fun fromJson(reader: JsonReader): ImageStatusStorable {
        var key: String? = null
        var addedTime: ZonedDateTime? = null
        var lastUpdateTime: ZonedDateTime? = null
        var isSynchronized: Boolean? = null
        var synchronizedTime: ZonedDateTime? = null
        var confirmationId: String? = null
        var formId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated field overwrites the earlier value, so the last occurrence in the
                // JSON wins.
                0 -> key = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("key", "key", reader)
                1 -> addedTime = zonedDateTimeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("addedTime", "addedTime", reader)
                2 -> lastUpdateTime = zonedDateTimeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)
                3 -> isSynchronized = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("synchronized", "synchronized", reader)
                // No null check here: when synchronizedTime or confirmationId is absent, it stays
                // null.
                4 -> synchronizedTime = nullableZonedDateTimeAdapter.fromJson(reader)
                5 -> confirmationId = nullableStringAdapter.fromJson(reader)
                // formId reuses stringAdapter and is required, matching the non-null formId of
                // every stored status.
                6 -> formId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("formId", "formId", reader)
                -1 -> {
                    // Unknown names and their values are consumed and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in constructor-argument order, so the first missing one in
        // that order is reported; for example, an object with only key and formId fails on
        // addedTime.
        return ImageStatusStorable(
            key = key ?: throw Util.missingProperty("key", "key", reader),
            addedTime = addedTime
                ?: throw Util.missingProperty("addedTime", "addedTime", reader),
            lastUpdateTime = lastUpdateTime
                ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
            synchronized = isSynchronized
                ?: throw Util.missingProperty("synchronized", "synchronized", reader),
            synchronizedTime = synchronizedTime,
            confirmationId = confirmationId,
            formId = formId ?: throw Util.missingProperty("formId", "formId", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ImageStatusStorable?) {
        // Null values are rejected; nullSafe() is needed to write JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("addedTime")
        zonedDateTimeAdapter.toJson(writer, value_.addedTime)
        writer.name("lastUpdateTime")
        zonedDateTimeAdapter.toJson(writer, value_.lastUpdateTime)
        writer.name("synchronized")
        booleanAdapter.toJson(writer, value_.synchronized)
        writer.name("synchronizedTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.synchronizedTime)
        writer.name("confirmationId")
        nullableStringAdapter.toJson(writer, value_.confirmationId)
        writer.name("formId")
        stringAdapter.toJson(writer, value_.formId)
        writer.endObject()
    }

    /**
     * Capacity 41 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 19 for the
     * class name, 1 for ")".
     */
    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("ImageStatusStorable").append(")")
        }
}
