/*
 * Reads and writes FormModelDto as a JSON object with four string keys, all required and none
 * nullable. One String adapter from the given Moshi handles every field. fromJson gathers the keys
 * in any order and validates them after the object ends, while toJson writes them in the fixed
 * order id, idJForm, modelo, modeloContext.
 */
package com.ixlatix.sincap.services.httpservices.dtos.visita.adapters

import com.ixlatix.sincap.services.httpservices.dtos.visita.FormModelDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ModeloDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FormModelDto>() {
    /**
     * Positions 0 to 3 in this list are the branch numbers in fromJson's when, so reordering the
     * list means reordering the branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "idJForm",
        "modelo",
        "modeloContext"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    override fun fromJson(reader: JsonReader): FormModelDto {
        var id: String? = null
        var idJForm: String? = null
        var modelo: String? = null
        var modeloContext: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any key fails at once with unexpectedNull, whereas an absent key
                // fails later with missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> idJForm = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("idJForm", "idJForm", reader)
                2 -> modelo = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("modelo", "modelo", reader)
                3 -> modeloContext = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("modeloContext", "modeloContext", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If several keys are absent, the first one in this argument order is reported, so an
        // object holding only id and modelo fails on idJForm.
        return FormModelDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            idJForm = idJForm ?: throw Util.missingProperty("idJForm", "idJForm", reader),
            modelo = modelo ?: throw Util.missingProperty("modelo", "modelo", reader),
            modeloContext = modeloContext
                ?: throw Util.missingProperty("modeloContext", "modeloContext", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FormModelDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("idJForm")
        stringAdapter.toJson(writer, value.idJForm)
        writer.name("modelo")
        stringAdapter.toJson(writer, value.modelo)
        writer.name("modeloContext")
        stringAdapter.toJson(writer, value.modeloContext)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ModeloDto)"
}
