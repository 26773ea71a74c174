/*
 * Converts GroupScheme objects to and from JSON objects with Moshi. fromJson reads the object
 * once, matching each key against a fixed options table and keeping decoded values in nullable
 * locals. It builds the GroupScheme only after the closing brace, so a required key that never
 * appeared fails at the end rather than partway through. toJson writes every key in a fixed order,
 * including "type", which fromJson reads past without keeping. isVisible may be a String or a
 * Boolean in both directions, and Properties is the only key that may be absent or null.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.formsscheme.IFormItemScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class GroupSchemeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GroupScheme>() {
    /**
     * selectName returns a key's position in this list, so the when branches in fromJson depend on
     * this order, and inserting a key shifts every branch after it. The last key is matched as
     * "Properties" with a capital P.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "name",
            "description",
            "type",
            "typeLabel",
            "icono",
            "code",
            "isVisible",
            "isVisibleExpression",
            "isGroup",
            "Properties",
        )
    /**
     * One String adapter serves every string key; the trailing "id" only labels Moshi's error if
     * no adapter can be found.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(
            SchemaTypes::class.java,
            emptySet(),
            "type",
        )
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "isVisibleExpression",
        )
    /**
     * Each element of the array is decoded by whatever adapter Moshi holds for IFormItemScheme;
     * the declared type is nullable so a JSON null can be kept as null.
     */
    private val nullableListOfIFormItemSchemeAdapter: JsonAdapter<List<IFormItemScheme>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                IFormItemScheme::class.java,
            ),
            emptySet(),
            "properties",
        )

    /**
     * Yields "GeneratedJsonAdapter(GroupScheme)", which is 21 + 11 + 1 = 33 characters, the
     * capacity given to buildString.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("GroupScheme").append(')')
    }

    override fun fromJson(reader: JsonReader): GroupScheme {
        reader.beginObject()

        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var properties: List<IFormItemScheme>? = null
        // A key that appears twice overwrites the earlier value, because each branch simply
        // reassigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue drops the whole value, nested objects and arrays included, so
                    // unknown keys never stop the parse.
                    reader.skipValue()
                }

                0 -> {
                    id =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "id",
                                "id",
                                reader,
                            )
                }

                1 -> {
                    name =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "name",
                                "name",
                                reader,
                            )
                }

                2 -> {
                    description =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "description",
                                "description",
                                reader,
                            )
                }

                // The "type" value is consumed and discarded; no local holds it, and the
                // constructor call below is not given a type.
                3 -> {
                    // Don't mind
                    reader.skipValue()
                }

                4 -> {
                    typeLabel =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "typeLabel",
                                "typeLabel",
                                reader,
                            )
                }

                5 -> {
                    icono =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "icono",
                                "icono",
                                reader,
                            )
                }

                6 -> {
                    code =
                        stringAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "code",
                                "code",
                                reader,
                            )
                }

                // peek picks the adapter, so true becomes the Boolean true and "x" becomes the
                // String "x". A JSON null, number, object or array falls to the else branch and
                // throws DesSerializationException, not unexpectedNull as the other keys do.
                7 -> {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            isVisible = stringAdapter.fromJson(reader)
                        }

                        JsonReader.Token.BOOLEAN -> {
                            isVisible = booleanAdapter.fromJson(reader)
                        }

                        else -> throw DesSerializationException(
                            "isVisible has an non boolean or string value",
                            reader,
                        )
                    }
                }

                8 -> {
                    isVisibleExpression =
                        booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "isVisibleExpression",
                            "isVisibleExpression",
                            reader,
                        )
                }

                9 -> {
                    isGroup = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "isGroup",
                        "isGroup",
                        reader,
                    )
                }

                // There is no null check here: an absent key and an explicit null both leave
                // properties null, and that null reaches the constructor unchanged.
                10 -> {
                    properties = nullableListOfIFormItemSchemeAdapter.fromJson(
                        reader,
                    )
                }
            }
        }
        // The loop stops at the closing brace, and endObject moves the reader past it before the
        // required-field checks below run.
        reader.endObject()

        // Every field except properties is required. Arguments are checked in order, so when id
        // and code are both absent the error names id.
        return GroupScheme(
            id = id ?: throw missingProperty("id", "id", reader),
            name = name ?: throw missingProperty("name", "name", reader),
            description = description ?: throw missingProperty(
                "description",
                "description",
                reader,
            ),
            typeLabel = typeLabel ?: throw missingProperty("typeLabel", "typeLabel", reader),
            icono = icono ?: throw missingProperty("icono", "icono", reader),
            code = code ?: throw missingProperty("code", "code", reader),
            isVisible = isVisible ?: throw missingProperty("isVisible", "isVisible", reader),
            isVisibleExpression = isVisibleExpression ?: throw missingProperty(
                "isVisibleExpression",
                "isVisibleExpression",
                reader,
            ),
            isGroup = isGroup ?: throw missingProperty("isGroup", "isGroup", reader),
            properties = properties,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: GroupScheme?,
    ) {
        // Only non-null input is accepted; a nullable GroupScheme must go through nullSafe(),
        // which writes the JSON null itself.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("type")
        // type is written even though fromJson skips it, so the output carries one key that
        // reading ignores.
        schemaTypesAdapter.toJson(writer, value_.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value_.typeLabel)
        writer.name("icono")
        stringAdapter.toJson(writer, value_.icono)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("isVisible")

        // A String is written as a JSON string and a Boolean as true or false. Any other type
        // throws SerializationException after "isVisible" is already on the writer, which leaves
        // the object unfinished.
        when (value_.isVisible) {
            is String -> {
                stringAdapter.toJson(writer, value_.isVisible)
            }

            is Boolean -> {
                booleanAdapter.toJson(writer, value_.isVisible)
            }

            else -> throw SerializationException(
                "Error trying serializing isVisible is ${value_.isVisible.javaClass.typeName} expected String or Boolean",
                writer,
            )
        }

        writer.name("isVisibleExpression")
        booleanAdapter.toJson(writer, value_.isVisibleExpression)
        writer.name("isGroup")
        booleanAdapter.toJson(writer, value_.isGroup)
        // Written with a capital P to match the key that fromJson looks for.
        writer.name("Properties")
        nullableListOfIFormItemSchemeAdapter.toJson(writer, value_.properties)
        writer.endObject()
    }
}
