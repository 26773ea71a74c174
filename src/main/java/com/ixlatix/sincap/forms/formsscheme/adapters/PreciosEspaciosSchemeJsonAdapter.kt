/*
 * Converts PreciosEspaciosScheme to and from a JSON object with Moshi, using adapters fetched once
 * at construction and reused on every call. fromJson walks the object's keys, matches each against
 * the options table by position, and stores the value in a nullable local. Once the object is
 * consumed, it checks that every required key was seen and then builds the scheme. toJson writes
 * each field in a fixed order, including type, which fromJson skips. Five fields hold one of two
 * JSON types: the JSON token picks the variant when reading, and the runtime class picks it when
 * writing.
 */
package com.ixlatix.sincap.forms.formsscheme.adapters

import com.ixlatix.sincap.forms.formsscheme.PreciosEspaciosScheme
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.DesSerializationException
import com.ixlatix.sincap.forms.formsscheme.adapters.exceptions.SerializationException
import com.ixlatix.sincap.forms.models.schema.SchemaTypes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

@Suppress("DuplicatedCode")
class PreciosEspaciosSchemeJsonAdapter(moshi: Moshi) : JsonAdapter<PreciosEspaciosScheme>() {

    /**
     * selectName returns the position of the matched name in this list, and the when branches in
     * fromJson are keyed on those positions. For example, "marca" is index 10 and "nameSpace" is
     * 20. Inserting, removing or reordering a name here means renumbering every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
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
        "marca",
        "puertas",
        "puertasExpression",
        "niveles",
        "nivelesExpression",
        "frentes",
        "frentesExpression",
        "planograma",
        "planogramaExpression",
        "preventNested",
        "nameSpace"
    )

    /**
     * This one instance serves every plain string field and the string variant of the mixed
     * fields, not just id.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Used only by toJson, because fromJson discards the type value.
     */
    private val schemaTypesAdapter: JsonAdapter<SchemaTypes> =
        moshi.adapter(SchemaTypes::class.java, emptySet(), "type")

    /**
     * Shared by all the flag fields and by the boolean variant of isVisible and planograma.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isVisibleExpression")

    /**
     * Shared by marca and the numeric variant of puertas, niveles and frentes; the reader's int
     * conversion rejects a number that is not a whole value fitting in an Int, such as 2.5.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "marca")

    override fun toString(): String = "GeneratedJsonAdapter(PreciosEspaciosScheme)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PreciosEspaciosScheme {
        // Every local starts as null so that, after the loop, null means the key never appeared.
        // The mixed fields are typed Any? because they may end up holding a String, Boolean or
        // Int.
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var typeLabel: String? = null
        var icono: String? = null
        var code: String? = null
        var isVisible: Any? = null
        var isVisibleExpression: Boolean? = null
        var isGroup: Boolean? = null
        var marca: Int? = null
        var puertas: Any? = null
        var puertasExpression: Boolean? = null
        var niveles: Any? = null
        var nivelesExpression: Boolean? = null
        var frentes: Any? = null
        var frentesExpression: Boolean? = null
        var planograma: Any? = null
        var planogramaExpression: Boolean? = null
        var preventNested: Boolean? = null
        var nameSpace: String? = null

        // If a key appears twice, the later value overwrites the earlier one, because each branch
        // simply reassigns its local.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed along with the name; otherwise the reader would
                    // be positioned on the value when the loop next expects a name.
                    reader.skipValue()
                }
                // 0 is id
                0 -> {
                    // An explicit JSON null fails here at once with unexpectedNull, while an
                    // absent key is caught only after the loop. For example, {"id": null} fails at
                    // this line, but {} fails at the id presence check.
                    id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                // 1 is name
                1 -> {
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                // 2 is description
                2 -> {
                    description = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                }
                // 3 is type; it is written but not read back.
                3 -> {
                    reader.skipValue()
                }
                // 4 is typeLabel
                4 -> {
                    typeLabel = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeLabel", "typeLabel", reader)
                }
                // 5 is icono
                5 -> {
                    icono = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icono", "icono", reader)
                }
                // 6 is code
                6 -> {
                    code = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                }
                // 7 is isVisible
                7 -> {
                    // peek looks at the next token without consuming it, so the right adapter can
                    // then read it. A string such as "a > 0" is kept as a String, and true or
                    // false as a Boolean. A number, null, array or object throws
                    // DesSerializationException; for example, "isVisible": 1 is rejected.
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            isVisible = this.stringAdapter.fromJson(reader)
                        }
                        JsonReader.Token.BOOLEAN -> {
                            isVisible = this.booleanAdapter.fromJson(reader)
                        }
                        else -> {
                            throw DesSerializationException("isVisible has an non boolean or string value", reader)
                        }
                    }
                }
                // 8 is isVisibleExpression
                8 -> {
                    // Each flag field follows this pattern: read a boolean, then reject a null
                    // result.
                    isVisibleExpression = this.booleanAdapter.fromJson(reader)
                    if (isVisibleExpression == null) {
                        throw Util.unexpectedNull("isVisibleExpression", "isVisibleExpression", reader)
                    }
                }
                // 9 is isGroup
                9 -> {
                    isGroup = this.booleanAdapter.fromJson(reader)
                    if (isGroup == null) {
                        throw Util.unexpectedNull("isGroup", "isGroup", reader)
                    }
                }
                // 10 is marca
                10 -> {
                    // marca has only one accepted form, an integer, unlike the mixed-type counts
                    // below.
                    marca = this.intAdapter.fromJson(reader)
                    if (marca == null) {
                        throw Util.unexpectedNull("marca", "marca", reader)
                    }
                }
                // 11 is puertas
                11 -> {
                    // puertas, niveles and frentes all accept a string or a number, and the JSON
                    // form is kept as it was. "4" stays the String "4" and 4 becomes the Int 4, so
                    // toJson writes back the same form it read. Any other token, including a
                    // boolean or null, throws.
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            puertas = this.stringAdapter.fromJson(reader)
                        }
                        JsonReader.Token.NUMBER -> {
                            puertas = this.intAdapter.fromJson(reader)
                        }
                        else -> {
                            throw DesSerializationException("puertas has an non integer or string value", reader)
                        }
                    }
                }
                // 12 is puertasExpression
                12 -> {
                    puertasExpression = this.booleanAdapter.fromJson(reader)
                    if (puertasExpression == null) {
                        throw Util.unexpectedNull("puertasExpression", "puertasExpression", reader)
                    }
                }
                // 13 is niveles
                13 -> {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            niveles = this.stringAdapter.fromJson(reader)
                        }
                        JsonReader.Token.NUMBER -> {
                            niveles = this.intAdapter.fromJson(reader)
                        }
                        else -> {
                            throw DesSerializationException("niveles has an non integer or string value", reader)
                        }
                    }
                }
                // 14 is nivelesExpression
                14 -> {
                    nivelesExpression = this.booleanAdapter.fromJson(reader)
                    if (nivelesExpression == null) {
                        throw Util.unexpectedNull("nivelesExpression", "nivelesExpression", reader)
                    }
                }
                // 15 is frentes
                15 -> {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            frentes = this.stringAdapter.fromJson(reader)
                        }
                        JsonReader.Token.NUMBER -> {
                            frentes = this.intAdapter.fromJson(reader)
                        }
                        else -> {
                            throw DesSerializationException("frentes has an non integer or string value", reader)
                        }
                    }
                }
                // 16 is frentesExpression
                16 -> {
                    frentesExpression = this.booleanAdapter.fromJson(reader)
                    if (frentesExpression == null) {
                        throw Util.unexpectedNull("frentesExpression", "frentesExpression", reader)
                    }
                }
                // 17 is planograma
                17 -> {
                    // planograma follows isVisible rather than the counts: it takes a string or a
                    // boolean, and a number is rejected.
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            planograma = this.stringAdapter.fromJson(reader)
                        }
                        JsonReader.Token.BOOLEAN -> {
                            planograma = this.booleanAdapter.fromJson(reader)
                        }
                        else -> {
                            throw DesSerializationException("planograma has an non boolean or string value", reader)
                        }
                    }
                }
                // 18 is planogramaExpression
                18 -> {
                    planogramaExpression = this.booleanAdapter.fromJson(reader)
                    if (planogramaExpression == null) {
                        throw Util.unexpectedNull("planogramaExpression", "planogramaExpression", reader)
                    }
                }
                // 19 is preventNested
                19 -> {
                    preventNested = this.booleanAdapter.fromJson(reader)
                    if (preventNested == null) {
                        throw Util.unexpectedNull("preventNested", "preventNested", reader)
                    }
                }
                // 20 is nameSpace
                20 -> {
                    nameSpace = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nameSpace", "nameSpace", reader)
                }
            }
        }
        // The presence checks run only after the whole object has been consumed. They run in this
        // fixed order, so the first missing field in this list is the one reported, whatever order
        // the keys had in the JSON.
        reader.endObject()

        // All twenty fields except type are required, so an object lacking any one of them fails
        // even if every other key is valid.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        }
        if (description == null) {
            throw Util.missingProperty("description", "description", reader)
        }
        if (typeLabel == null) {
            throw Util.missingProperty("typeLabel", "typeLabel", reader)
        }
        if (icono == null) {
            throw Util.missingProperty("icono", "icono", reader)
        }
        if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        }
        if (isVisible == null) {
            throw Util.missingProperty("isVisible", "isVisible", reader)
        }
        if (isVisibleExpression == null) {
            throw Util.missingProperty("isVisibleExpression", "isVisibleExpression", reader)
        }
        if (isGroup == null) {
            throw Util.missingProperty("isGroup", "isGroup", reader)
        }
        if (marca == null) {
            throw Util.missingProperty("marca", "marca", reader)
        }
        if (puertas == null) {
            throw Util.missingProperty("puertas", "puertas", reader)
        }
        if (puertasExpression == null) {
            throw Util.missingProperty("puertasExpression", "puertasExpression", reader)
        }
        if (niveles == null) {
            throw Util.missingProperty("niveles", "niveles", reader)
        }
        if (nivelesExpression == null) {
            throw Util.missingProperty("nivelesExpression", "nivelesExpression", reader)
        }
        if (frentes == null) {
            throw Util.missingProperty("frentes", "frentes", reader)
        }
        if (frentesExpression == null) {
            throw Util.missingProperty("frentesExpression", "frentesExpression", reader)
        }
        if (planograma == null) {
            throw Util.missingProperty("planograma", "planograma", reader)
        }
        if (planogramaExpression == null) {
            throw Util.missingProperty("planogramaExpression", "planogramaExpression", reader)
        }
        if (preventNested == null) {
            throw Util.missingProperty("preventNested", "preventNested", reader)
        }
        if (nameSpace == null) {
            throw Util.missingProperty("nameSpace", "nameSpace", reader)
        }

        // No type argument is passed here, so whatever value the JSON held under type plays no
        // part in the result. The null checks above let every local be used as non-null.
        return PreciosEspaciosScheme(
            id = id,
            name = name,
            description = description,
            typeLabel = typeLabel,
            icono = icono,
            code = code,
            isVisible = isVisible,
            isVisibleExpression = isVisibleExpression,
            isGroup = isGroup,
            marca = marca,
            puertas = puertas,
            puertasExpression = puertasExpression,
            niveles = niveles,
            nivelesExpression = nivelesExpression,
            frentes = frentes,
            frentesExpression = frentesExpression,
            planograma = planograma,
            planogramaExpression = planogramaExpression,
            preventNested = preventNested,
            nameSpace = nameSpace
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: PreciosEspaciosScheme?) {
        // The adapter never writes a JSON null for the whole object; callers that need that must
        // wrap it with nullSafe as the message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as the options table, and all twenty-one are always
        // emitted, type included.
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("description")
        this.stringAdapter.toJson(writer, value.description)
        writer.name("type")
        this.schemaTypesAdapter.toJson(writer, value.type)
        writer.name("typeLabel")
        this.stringAdapter.toJson(writer, value.typeLabel)
        writer.name("icono")
        this.stringAdapter.toJson(writer, value.icono)
        writer.name("code")
        this.stringAdapter.toJson(writer, value.code)
        writer.name("isVisible")
        // The variant is chosen by runtime class. If the class is neither String nor Boolean,
        // SerializationException is thrown after the "isVisible" name has already been written,
        // which leaves the writer partway through the object.
        when (value.isVisible) {
            is String -> {
                this.stringAdapter.toJson(writer, value.isVisible)
            }
            is Boolean -> {
                this.booleanAdapter.toJson(writer, value.isVisible)
            }
            else -> {
                throw SerializationException("Error trying serializing isVisible is ${value.isVisible::class.java.typeName} expected String or Boolean", writer)
            }
        }
        writer.name("isVisibleExpression")
        this.booleanAdapter.toJson(writer, value.isVisibleExpression)
        writer.name("isGroup")
        this.booleanAdapter.toJson(writer, value.isGroup)
        writer.name("marca")
        this.intAdapter.toJson(writer, value.marca)
        writer.name("puertas")
        // Only String and Int are accepted here and for niveles and frentes. A Long or Double
        // holding the same number, such as 4L, still fails the Int check and throws.
        when (value.puertas) {
            is String -> {
                this.stringAdapter.toJson(writer, value.puertas)
            }
            is Int -> {
                this.intAdapter.toJson(writer, value.puertas)
            }
            else -> {
                throw SerializationException("Error trying serializing puertas is ${value.puertas::class.java.typeName} expected String or Integer", writer)
            }
        }
        writer.name("puertasExpression")
        this.booleanAdapter.toJson(writer, value.puertasExpression)
        writer.name("niveles")
        when (value.niveles) {
            is String -> {
                this.stringAdapter.toJson(writer, value.niveles)
            }
            is Int -> {
                this.intAdapter.toJson(writer, value.niveles)
            }
            else -> {
                throw SerializationException("Error trying serializing niveles is ${value.niveles::class.java.typeName} expected String or Integer", writer)
            }
        }
        writer.name("nivelesExpression")
        this.booleanAdapter.toJson(writer, value.nivelesExpression)
        writer.name("frentes")
        when (value.frentes) {
            is String -> {
                this.stringAdapter.toJson(writer, value.frentes)
            }
            is Int -> {
                this.intAdapter.toJson(writer, value.frentes)
            }
            else -> {
                throw SerializationException("Error trying serializing frentes is ${value.frentes::class.java.typeName} expected String or Integer", writer)
            }
        }
        writer.name("frentesExpression")
        this.booleanAdapter.toJson(writer, value.frentesExpression)
        writer.name("planograma")
        // Mirrors isVisible: only String or Boolean can be written.
        when (value.planograma) {
            is String -> {
                this.stringAdapter.toJson(writer, value.planograma)
            }
            is Boolean -> {
                this.booleanAdapter.toJson(writer, value.planograma)
            }
            else -> {
                throw SerializationException("Error trying serializing planograma is ${value.planograma::class.java.typeName} expected String or Boolean", writer)
            }
        }
        writer.name("planogramaExpression")
        this.booleanAdapter.toJson(writer, value.planogramaExpression)
        writer.name("preventNested")
        this.booleanAdapter.toJson(writer, value.preventNested)
        writer.name("nameSpace")
        this.stringAdapter.toJson(writer, value.nameSpace)
        // The object is closed only after every field has been written successfully; any throw
        // above exits before this call.
        writer.endObject()
    }
}
