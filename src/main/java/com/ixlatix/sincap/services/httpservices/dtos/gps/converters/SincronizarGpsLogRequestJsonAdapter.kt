/*
 * Converts SincronizarGpsLogRequest to and from a JSON object holding a string id and a
 * coordenadas array of GPS log entries, both required. Each array element is read and written by
 * whatever GpsLogDto adapter the given Moshi returns, so this class handles only the outer object
 * and its two keys. Unknown keys are skipped, a null or missing key throws, and a repeated key
 * keeps its last value.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps.converters

import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsLogDto
import com.ixlatix.sincap.services.httpservices.dtos.gps.SincronizarGpsLogRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

private const val ID = "id"
private const val COORDENADAS = "coordenadas"

class SincronizarGpsLogRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<SincronizarGpsLogRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        ID,
        COORDENADAS,
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        ID
    )

    /**
     * Types.newParameterizedType builds the List<GpsLogDto> type, so Moshi returns a collection
     * adapter that delegates to its GpsLogDto adapter for each element.
     */
    private val listOfGpsLogDtoAdapter: JsonAdapter<List<GpsLogDto>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, GpsLogDto::class.java),
        emptySet(),
        COORDENADAS
    )

    override fun toString(): String = "GeneratedJsonAdapter(SincronizarGpsLogRequest)"

    override fun fromJson(reader: JsonReader): SincronizarGpsLogRequest {
        var id: String? = null
        var coordenadas: List<GpsLogDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    ID,
                    ID,
                    reader
                )
                // An empty array is accepted and gives an empty list; only a null array is
                // rejected here.
                1 -> coordenadas = listOfGpsLogDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    COORDENADAS,
                    COORDENADAS,
                    reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing keys are detected only here, after the whole object has been consumed.
        return SincronizarGpsLogRequest(
            id = id ?: throw Util.missingProperty(ID, ID, reader),
            coordenadas = coordenadas ?: throw Util.missingProperty(COORDENADAS, COORDENADAS, reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SincronizarGpsLogRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name(ID)
        stringAdapter.toJson(writer, value.id)
        writer.name(COORDENADAS)
        listOfGpsLogDtoAdapter.toJson(writer, value.coordenadas)

        writer.endObject()
    }
}
