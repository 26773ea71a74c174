/*
 * Moshi adapter that reads a BigDecimal from either a JSON number or a string and writes it back
 * as a plain-notation string, passing null through in both directions.
 */
package com.ixlatix.sincap.services.serialization.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.io.IOException
import java.math.BigDecimal

class BigDecimalJsonAdapter : JsonAdapter<BigDecimal?>() {
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): BigDecimal? = when (reader.peek()) {
        JsonReader.Token.NUMBER, JsonReader.Token.STRING -> {
            // nextString also accepts a number token and returns its literal text, so the value
            // reaches BigDecimal without going through a double.
            val value = reader.nextString()
            try {
                BigDecimal(value)
            } catch (e: NumberFormatException) {
                throw JsonDataException("Cannot parse BigDecimal from: $value")
            }
        }
        JsonReader.Token.NULL -> {
            reader.nextNull<BigDecimal>()
            null
        }
        else -> throw JsonDataException("Expected number or string but was ${reader.peek()} at path ${reader.path}")
    }

    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        value: BigDecimal?
    ) {
        // toPlainString avoids exponent notation, so a value read from 1e3 is written as the
        // string "1000".
        value?.let { writer.value(value.toPlainString()) } ?: writer.nullValue()
    }
}
