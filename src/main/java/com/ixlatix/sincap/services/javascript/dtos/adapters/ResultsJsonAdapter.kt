/*
 * Converts Results to and from a JSON object through Moshi. fromJson streams the object once,
 * matches each name against options by position, and sends its value to one of six type adapters
 * that the constructor looks up from the Moshi instance; Results is built only after the object
 * closes. toJson writes the same seventeen names in options order. When a key is added or renamed,
 * the options list, the when branches in fromJson and the writes in toJson must all change
 * together.
 */
package com.ixlatix.sincap.services.javascript.dtos.adapters

import com.ixlatix.sincap.services.javascript.dtos.Results
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

/**
 * Reads the "results" object the JavaScript evaluator returns. Its keys are the property names of
 * Results. Only isVisible is required; every other key may be null or absent and stays null.
 */
class ResultsJsonAdapter(moshi: Moshi) : JsonAdapter<Results>() {
    /**
     * selectName returns the position of a name in this list, and that position picks the when
     * branch in fromJson: isVisible is 0 and imageMaxSize is 16. Inserting or reordering a key
     * here shifts every later index and routes values to the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "isVisible",
        "numberMinValue",
        "numberMaxValue",
        "numberDefaultValue",
        "boolDefaultValue",
        "expressionDefaultValue",
        "preciosEspaciosPuertas",
        "preciosEspaciosNiveles",
        "preciosEspaciosFrentes",
        "preciosEspaciosPlanograma",
        "repeatMinQuantity",
        "repeatMaxQuantity",
        "selectParent",
        "stringMinLength",
        "stringMaxLength",
        "stringDefaultValue",
        "imageMaxSize"
    )

    /**
     * Boolean::class.java is the primitive boolean class, so Moshi's built-in adapter reads it
     * with nextBoolean and accepts only a literal true or false. The last argument only names the
     * field in Moshi's error messages.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isVisible")

    /**
     * Moshi resolves this through the registered factories, for example
     * BigDecimalJsonAdapterFactory, whose nullSafe wrapper reads a JSON null as null. The three
     * number* keys share it.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "numberMinValue")

    /**
     * javaObjectType asks for java.lang.Boolean, whose built-in Moshi adapter is null-safe, unlike
     * the primitive adapter above. boolDefaultValue and preciosEspaciosPlanograma share it.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "boolDefaultValue")

    // expressionDefaultValue is untyped: a string, a boolean or a number, as the script gives it.
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "expressionDefaultValue")

    /**
     * Moshi reads java.lang.Integer with nextInt, which accepts 3.0 as 3 but throws
     * JsonDataException for 2.5 or for a value outside the Int range.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "preciosEspaciosPuertas")

    /**
     * Moshi's nextString also accepts a number token and returns its text, so 12 arrives as "12".
     * selectParent and stringDefaultValue share it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "selectParent")

    override fun toString(): String {
        return "GeneratedJsonAdapter(Results)"
    }

    /**
     * Every local starts as null, so a key that is absent keeps its field null. Keys may come in
     * any order, and a repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): Results {
        var isVisible: Boolean? = null
        var numberMinValue: BigDecimal? = null
        var numberMaxValue: BigDecimal? = null
        var numberDefaultValue: BigDecimal? = null
        var boolDefaultValue: Boolean? = null
        var expressionDefaultValue: Any? = null
        var preciosEspaciosPuertas: Int? = null
        var preciosEspaciosNiveles: Int? = null
        var preciosEspaciosFrentes: Int? = null
        var preciosEspaciosPlanograma: Boolean? = null
        var repeatMinQuantity: Int? = null
        var repeatMaxQuantity: Int? = null
        var selectParent: String? = null
        var stringMinLength: Int? = null
        var stringMaxLength: Int? = null
        var stringDefaultValue: String? = null
        var imageMaxSize: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, nested objects
                    // included, so new keys from the script do not break reading.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> isVisible = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isVisible", "isVisible", reader)
                1 -> numberMinValue = nullableBigDecimalAdapter.fromJson(reader)
                2 -> numberMaxValue = nullableBigDecimalAdapter.fromJson(reader)
                3 -> numberDefaultValue = nullableBigDecimalAdapter.fromJson(reader)
                4 -> boolDefaultValue = nullableBooleanAdapter.fromJson(reader)
                5 -> expressionDefaultValue = nullableAnyAdapter.fromJson(reader)
                6 -> preciosEspaciosPuertas = nullableIntAdapter.fromJson(reader)
                7 -> preciosEspaciosNiveles = nullableIntAdapter.fromJson(reader)
                8 -> preciosEspaciosFrentes = nullableIntAdapter.fromJson(reader)
                9 -> preciosEspaciosPlanograma = nullableBooleanAdapter.fromJson(reader)
                10 -> repeatMinQuantity = nullableIntAdapter.fromJson(reader)
                11 -> repeatMaxQuantity = nullableIntAdapter.fromJson(reader)
                12 -> selectParent = nullableStringAdapter.fromJson(reader)
                13 -> stringMinLength = nullableIntAdapter.fromJson(reader)
                14 -> stringMaxLength = nullableIntAdapter.fromJson(reader)
                15 -> stringDefaultValue = nullableStringAdapter.fromJson(reader)
                16 -> imageMaxSize = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // isVisible is checked only here, after the object is fully read, so a missing isVisible
        // throws Moshi's missing-property JsonDataException with the reader's path.
        return Results(
            isVisible = isVisible ?: throw Util.missingProperty("isVisible", "isVisible", reader),
            numberMinValue = numberMinValue,
            numberMaxValue = numberMaxValue,
            numberDefaultValue = numberDefaultValue,
            boolDefaultValue = boolDefaultValue,
            expressionDefaultValue = expressionDefaultValue,
            preciosEspaciosPuertas = preciosEspaciosPuertas,
            preciosEspaciosNiveles = preciosEspaciosNiveles,
            preciosEspaciosFrentes = preciosEspaciosFrentes,
            preciosEspaciosPlanograma = preciosEspaciosPlanograma,
            repeatMinQuantity = repeatMinQuantity,
            repeatMaxQuantity = repeatMaxQuantity,
            selectParent = selectParent,
            stringMinLength = stringMinLength,
            stringMaxLength = stringMaxLength,
            stringDefaultValue = stringDefaultValue,
            imageMaxSize = imageMaxSize
        )
    }

    /**
     * Every key is written, even when its value is null. Moshi's writer drops a null value
     * together with its name unless serializeNulls is set, so the optional keys may be absent from
     * the output.
     */
    override fun toJson(writer: JsonWriter, value_: Results?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isVisible")
        booleanAdapter.toJson(writer, value_.isVisible)
        writer.name("numberMinValue")
        nullableBigDecimalAdapter.toJson(writer, value_.numberMinValue)
        writer.name("numberMaxValue")
        nullableBigDecimalAdapter.toJson(writer, value_.numberMaxValue)
        writer.name("numberDefaultValue")
        nullableBigDecimalAdapter.toJson(writer, value_.numberDefaultValue)
        writer.name("boolDefaultValue")
        nullableBooleanAdapter.toJson(writer, value_.boolDefaultValue)
        writer.name("expressionDefaultValue")
        nullableAnyAdapter.toJson(writer, value_.expressionDefaultValue)
        writer.name("preciosEspaciosPuertas")
        nullableIntAdapter.toJson(writer, value_.preciosEspaciosPuertas)
        writer.name("preciosEspaciosNiveles")
        nullableIntAdapter.toJson(writer, value_.preciosEspaciosNiveles)
        writer.name("preciosEspaciosFrentes")
        nullableIntAdapter.toJson(writer, value_.preciosEspaciosFrentes)
        writer.name("preciosEspaciosPlanograma")
        nullableBooleanAdapter.toJson(writer, value_.preciosEspaciosPlanograma)
        writer.name("repeatMinQuantity")
        nullableIntAdapter.toJson(writer, value_.repeatMinQuantity)
        writer.name("repeatMaxQuantity")
        nullableIntAdapter.toJson(writer, value_.repeatMaxQuantity)
        writer.name("selectParent")
        nullableStringAdapter.toJson(writer, value_.selectParent)
        writer.name("stringMinLength")
        nullableIntAdapter.toJson(writer, value_.stringMinLength)
        writer.name("stringMaxLength")
        nullableIntAdapter.toJson(writer, value_.stringMaxLength)
        writer.name("stringDefaultValue")
        nullableStringAdapter.toJson(writer, value_.stringDefaultValue)
        writer.name("imageMaxSize")
        nullableIntAdapter.toJson(writer, value_.imageMaxSize)
        writer.endObject()
    }
}
