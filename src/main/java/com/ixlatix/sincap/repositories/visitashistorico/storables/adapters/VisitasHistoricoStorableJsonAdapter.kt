/*
 * Converts VisitasHistoricoStorable to and from a JSON object holding the single key
 * visitasHistorico. The map adapter comes from the given Moshi, so this works only if that Moshi
 * can adapt ZonedDateTime map keys and HistoricoCierreRutaStorable values. Parsing accepts unknown
 * keys by skipping them and requires the map to be present and non-null.
 */
package com.ixlatix.sincap.repositories.visitashistorico.storables.adapters

import com.ixlatix.sincap.repositories.visitashistorico.storables.HistoricoCierreRutaStorable
import com.ixlatix.sincap.repositories.visitashistorico.storables.VisitasHistoricoStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class VisitasHistoricoStorableJsonAdapter(moshi: Moshi) :
    JsonAdapter<VisitasHistoricoStorable>() {

    /**
     * selectName yields 0 only for visitasHistorico; every other key gives -1 and is skipped
     * together with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("visitasHistorico")

    private val mapOfZonedDateTimeHistoricoCierreRutaStorableAdapter:
        JsonAdapter<Map<ZonedDateTime, HistoricoCierreRutaStorable>> = moshi.adapter<Map<ZonedDateTime,
        HistoricoCierreRutaStorable>>(Types.newParameterizedType(Map::class.java, ZonedDateTime::class.java,
        HistoricoCierreRutaStorable::class.java),emptySet(), "visitasHistorico")

    override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(").append("VisitasHistoricoStorable").append(')')
        }

    override fun fromJson(reader: JsonReader): VisitasHistoricoStorable {
        var visitasHistorico: Map<ZonedDateTime, HistoricoCierreRutaStorable>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null map throws right away; if the key appears twice, the later map
                // replaces the earlier one instead of being merged with it.
                0 -> visitasHistorico = mapOfZonedDateTimeHistoricoCierreRutaStorableAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("visitasHistorico", "visitasHistorico", reader)
            }
        }
        reader.endObject()

        return VisitasHistoricoStorable(
            visitasHistorico = visitasHistorico ?: throw Util
                .missingProperty("visitasHistorico", "visitasHistorico", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VisitasHistoricoStorable?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Because a null value has already thrown, the output is one object with exactly one key,
        // whose entries are written by the map adapter.
        writer.beginObject()
        writer.name("visitasHistorico")
        mapOfZonedDateTimeHistoricoCierreRutaStorableAdapter.toJson(writer, value.visitasHistorico)
        writer.endObject()
    }
}
