/*
 * Converts GpsLogDto to and from a JSON object with the keys fecha, fechaUtc and ubicacion, all
 * three required. The constructor fetches one delegate adapter per field type from the given
 * Moshi. fromJson and toJson handle only the object framing and the key dispatch, and hand each
 * field's value to its delegate. fromJson fills local variables as keys arrive, in any order, and
 * builds the DTO only after the object closes, which is where missing keys are detected.
 */
package com.ixlatix.sincap.services.httpservices.dtos.gps.converters

import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsLogDto
import com.ixlatix.sincap.services.httpservices.dtos.gps.GpsUbicacionDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

private const val FECHA = "fecha"
private const val FECHA_UTC = "fechaUtc"
private const val UBICACION = "ubicacion"

class GpsLogDtoJsonAdapter(moshi: Moshi) : JsonAdapter<GpsLogDto>() {

    /**
     * selectName returns indices in this order: 0 for fecha, 1 for fechaUtc and 2 for ubicacion.
     * The when branches in fromJson depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        FECHA,
        FECHA_UTC,
        UBICACION,
    )

    /**
     * Delegates are looked up once per adapter instance, so the Moshi passed in must be able to
     * supply ZonedDateTime and GpsUbicacionDto adapters. The last argument only names the field in
     * lookup error messages.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(
        ZonedDateTime::class.java,
        emptySet(),
        FECHA
    )
    private val gpsUbicacionDtoAdapter: JsonAdapter<GpsUbicacionDto> = moshi.adapter(
        GpsUbicacionDto::class.java,
        emptySet(),
        UBICACION
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        FECHA_UTC
    )

    override fun toString(): String = "GeneratedJsonAdapter(GpsLogDto)"

    override fun fromJson(reader: JsonReader): GpsLogDto {
        var fecha: ZonedDateTime? = null
        // fechaUtc stays a raw string; nothing here parses it or checks it against fecha.
        var fechaUtc: String? = null
        var ubicacion: GpsUbicacionDto? = null
        reader.beginObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull right here, while an absent key is
                // caught later by missingProperty.
                0 -> fecha = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    FECHA,
                    FECHA,
                    reader
                )
                1 -> fechaUtc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    FECHA_UTC,
                    FECHA_UTC,
                    reader
                )
                2 -> ubicacion = gpsUbicacionDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    UBICACION,
                    UBICACION,
                    reader
                )
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and then its value
                    // must both be skipped before the next hasNext. Unknown keys are thus ignored
                    // rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GpsLogDto(
            fecha = fecha ?: throw Util.missingProperty(FECHA, FECHA, reader),
            fechaUtc = fechaUtc ?: throw Util.missingProperty(FECHA_UTC, FECHA_UTC, reader),
            ubicacion = ubicacion ?: throw Util.missingProperty(UBICACION, UBICACION, reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GpsLogDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name(FECHA)
        zonedDateTimeAdapter.toJson(writer, value.fecha)
        writer.name(FECHA_UTC)
        stringAdapter.toJson(writer, value.fechaUtc)
        writer.name(UBICACION)
        gpsUbicacionDtoAdapter.toJson(writer, value.ubicacion)

        writer.endObject()
    }
}
