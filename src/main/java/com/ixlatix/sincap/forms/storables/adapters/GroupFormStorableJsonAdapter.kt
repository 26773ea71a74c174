/*
 * Reads and writes GroupFormStorable as a JSON object through Moshi, with one delegate adapter per
 * property, each resolved once in the constructor. fromJson collects six keys in any order, skips
 * unknown ones and builds the group after the closing brace, and toJson writes the same six keys
 * back. children holds nested IFormItemStorable items, whose encoding is left to whatever adapter
 * the Moshi instance provides for that interface. Here the key names are inline literals, and the
 * visibility flag travels under the key visibleEvaluated.
 */
package com.ixlatix.sincap.forms.storables.adapters

import com.ixlatix.sincap.forms.formsscheme.GroupScheme
import com.ixlatix.sincap.forms.storables.GroupFormStorable
import com.ixlatix.sincap.forms.storables.IFormItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types

internal class GroupFormStorableJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : JsonAdapter<GroupFormStorable>() {

    /**
     * The index order here must match the when branches in fromJson: children is 2,
     * expressionResultErrors is 3, visibleEvaluated is 4 and configurationErrors is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uniqueId",
        "formScheme",
        "children",
        "expressionResultErrors",
        "visibleEvaluated",
        "configurationErrors",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "uniqueId",
    )

    private val groupSchemeAdapter: JsonAdapter<GroupScheme> = moshi.adapter(
        GroupScheme::class.java,
        emptySet(),
        "formScheme",
    )

    /**
     * Each list element is read and written by the Moshi adapter registered for IFormItemStorable,
     * and the list itself may be null.
     */
    private val nullableListOfIFormItemStorableAdapter:
        JsonAdapter<List<IFormItemStorable>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            IFormItemStorable::class.java,
        ),
        emptySet(),
        "children",
    )

    /**
     * Shared by expressionResultErrors and configurationErrors. It is typed as nullable, so a
     * non-null value is only enforced when the group is built.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java,
        ),
        emptySet(),
        "expressionErrors",
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "visibleEvaluated",
    )

    override fun toString(): String = "GeneratedJsonAdapter(GroupFormStorable)"

    override fun fromJson(reader: JsonReader): GroupFormStorable {
        reader.beginObject()
        var uniqueId: String? = null
        var formScheme: GroupScheme? = null
        var children: List<IFormItemStorable>? = null
        var expressionResultErrors: List<String>? = null
        var visibleEvaluated: Boolean? = null
        var configurationErrors: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> uniqueId = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                    "uniqueId",
                    "uniqueId",
                    reader,
                )
                1 -> formScheme = groupSchemeAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                    "formScheme",
                    "formScheme",
                    reader,
                )
                2 -> children = nullableListOfIFormItemStorableAdapter.fromJson(reader)

                // A JSON null is accepted here during the loop but then fails in the constructor
                // call as a missing property, so for both error lists a null and an absent key
                // produce the same error.
                3 -> expressionResultErrors = nullableListOfStringAdapter.fromJson(reader)

                4 -> visibleEvaluated = nullableBooleanAdapter.fromJson(reader)

                5 -> configurationErrors = nullableListOfStringAdapter.fromJson(reader)

            }
        }
        reader.endObject()
        // uniqueId, formScheme and both error lists must be present, while children and
        // isVisibleEvaluated stay null when absent. For example, an object holding only uniqueId
        // and formScheme fails naming expressionResultErrors.
        return GroupFormStorable(
            uniqueId = uniqueId ?: throw com.squareup.moshi.internal.Util.missingProperty(
                "uniqueId",
                "uniqueId",
                reader,
            ),
            formScheme = formScheme ?: throw com.squareup.moshi.internal.Util.missingProperty(
                "formScheme",
                "formScheme",
                reader,
            ),
            children = children,
            expressionResultErrors = expressionResultErrors ?: throw com.squareup.moshi.internal.Util.missingProperty(
                "expressionResultErrors",
                "expressionResultErrors",
                reader,
            ),
            configurationErrors = configurationErrors ?: throw com.squareup.moshi.internal.Util.missingProperty(
                "configurationErrors",
                "configurationErrors",
                reader,
            ),
            isVisibleEvaluated = visibleEvaluated
        )
    }

    /**
     * A null group is rejected. The write order below differs from the options order, which does
     * no harm because fromJson matches keys by name and not by position.
     */
    override fun toJson(writer: JsonWriter, value_: GroupFormStorable?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("formScheme")
        groupSchemeAdapter.toJson(writer, value_.formScheme)
        writer.name("children")
        nullableListOfIFormItemStorableAdapter.toJson(writer, value_.children)
        writer.name("expressionResultErrors")
        nullableListOfStringAdapter.toJson(writer, value_.expressionResultErrors)
        writer.name("configurationErrors")
        nullableListOfStringAdapter.toJson(writer, value_.configurationErrors)
        // The key written is visibleEvaluated, matching what fromJson looks for, and not the
        // isVisibleEvaluated key used by the GPS and image adapters.
        writer.name("visibleEvaluated")
        nullableBooleanAdapter.toJson(writer, value_.isVisibleEvaluated)
        writer.endObject()
    }
}
