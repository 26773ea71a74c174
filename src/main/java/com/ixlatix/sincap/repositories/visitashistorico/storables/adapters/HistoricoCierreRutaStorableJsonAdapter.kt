/*
 * Converts HistoricoCierreRutaStorable to and from a JSON object with idRecepcion and visitas
 * keys, using Moshi. Both field adapters are fetched from the given Moshi once, at construction,
 * and reused on every call; the list adapter hands each element to whatever adapter that Moshi has
 * for VisitaStorable. Reading accepts the keys in any order, skips unknown ones, and builds the
 * result only after the object has closed.
 */
package com.ixlatix.sincap.repositories.visitashistorico.storables.adapters

import com.ixlatix.sincap.repositories.visitas.storable.VisitaStorable
import com.ixlatix.sincap.repositories.visitashistorico.storables.HistoricoCierreRutaStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HistoricoCierreRutaStorableJsonAdapter(moshi: Moshi) :
    JsonAdapter<HistoricoCierreRutaStorable>() {

    /**
     * selectName returns 0 for idRecepcion, 1 for visitas and -1 for any other key, which picks
     * the branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("idRecepcion", "visitas")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "idRecepcion"
    )

    private val listOfVisitaStorableAdapter:
        JsonAdapter<List<VisitaStorable>> = moshi.adapter<List<VisitaStorable>>(
        Types.newParameterizedType(
            List::class.java,
            VisitaStorable::class.java
        ),
        emptySet(), "visitas"
    )

    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("HistoricoCierreRutaStorable").append(')')
        }

    override fun fromJson(reader: JsonReader): HistoricoCierreRutaStorable {
        var idRecepcion: String? = null
        var visitas: List<VisitaStorable>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a known key throws here, while an absent key is only
                // caught after the loop; a repeated key overwrites the earlier value.
                0 -> idRecepcion = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("idRecepcion", "idRecepcion", reader)
                1 -> visitas = listOfVisitaStorableAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("visitas", "visitas", reader)
            }
        }
        reader.endObject()

        // Both fields are required, so a well-formed object lacking either key fails with a
        // missing-property error instead of yielding a default.
        return HistoricoCierreRutaStorable(
            idRecepcion = idRecepcion ?: throw Util
                .missingProperty("idRecepcion", "idRecepcion", reader),
            visitas = visitas ?: throw Util.missingProperty("visitas", "visitas", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HistoricoCierreRutaStorable?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("idRecepcion")
        stringAdapter.toJson(writer, value.idRecepcion)
        writer.name("visitas")
        listOfVisitaStorableAdapter.toJson(writer, value.visitas)
        writer.endObject()
    }
}
