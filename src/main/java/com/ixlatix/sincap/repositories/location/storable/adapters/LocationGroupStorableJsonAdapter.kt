/*
 * Converts a LocationGroupStorable to and from a JSON object with seven keys, using adapters that
 * the constructor resolves from the supplied Moshi instance. fromJson walks the object's keys in
 * any order and stores each decoded value in a nullable local. After the object closes, it builds
 * the storable and requires idGroup, fechaCreacion, locations, reliability and estaSincronizado,
 * while fechaSincronizacion and idRecepcion may stay null. toJson writes all seven keys in a fixed
 * order through the same adapters. The two lists are decoded and encoded by whatever adapters the
 * Moshi instance supplies for their element types.
 */
package com.ixlatix.sincap.repositories.location.storable.adapters

import com.ixlatix.sincap.repositories.location.storable.LocationGroupStorable
import com.ixlatix.sincap.repositories.location.storable.LocationItemStorable
import com.ixlatix.sincap.repositories.location.storable.ReliabilityItemStorable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

@Suppress("detekt.UnusedPrivateMember", "detekt.SpreadOperator")
class LocationGroupStorableJsonAdapter(moshi: Moshi) : JsonAdapter<LocationGroupStorable>() {
    /**
     * The selectName indices follow this order, from idGroup at 0 to idRecepcion at 6, so adding
     * or reordering a name means updating the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "idGroup",
        "fechaCreacion",
        "locations",
        "reliability",
        "fechaSincronizacion",
        "estaSincronizado",
        "idRecepcion"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "idGroup")
    /**
     * Adapters are looked up once, at construction, so the Moshi instance passed in must be able
     * to supply one for ZonedDateTime.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), "fechaCreacion")
    /**
     * Types.newParameterizedType builds the List<LocationItemStorable> type so that Moshi returns
     * a list adapter, which hands each element to the adapter registered for the element type. The
     * reliability adapter below is built the same way.
     */
    private val listOfLocationItemStorableAdapter: JsonAdapter<List<LocationItemStorable>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                LocationItemStorable::class.java
            ),
            emptySet(),
            "locations"
        )
    private val listOfReliabilityItemStorableAdapter: JsonAdapter<List<ReliabilityItemStorable>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ReliabilityItemStorable::class.java
            ),
            emptySet(),
            "reliability"
        )
    /**
     * Holds the same ZonedDateTime lookup, typed as nullable, because fechaSincronizacion is
     * optional. Its result is stored without the null check that fechaCreacion gets.
     */
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter(ZonedDateTime::class.java, emptySet(), "fechaSincronizacion")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "estaSincronizado")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "idRecepcion")

    override fun toString(): String = "GeneratedJsonAdapter(LocationGroupStorable)"

    override fun fromJson(reader: JsonReader): LocationGroupStorable {
        reader.beginObject()
        // Every local starts as null, so after the loop a null means the key never appeared or,
        // for the two optional fields, held no value. If a key appears twice, the later value
        // overwrites the earlier one.
        var idGroup: String? = null
        var fechaCreacion: ZonedDateTime? = null
        var locations: List<LocationItemStorable>? = null
        var reliability: List<ReliabilityItemStorable>? = null
        var fechaSincronizacion: ZonedDateTime? = null
        var estaSincronizado: Boolean? = null
        var idRecepcion: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> idGroup = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idGroup", "idGroup", reader)
                1 -> fechaCreacion = this.zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fechaCreacion", "fechaCreacion", reader)
                2 -> locations = this.listOfLocationItemStorableAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locations", "locations", reader)
                3 -> reliability = this.listOfReliabilityItemStorableAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reliability", "reliability", reader)
                // There is no null check here, so an absent fechaSincronizacion or idRecepcion
                // simply passes through to the constructor as null.
                4 -> fechaSincronizacion = this.nullableZonedDateTimeAdapter.fromJson(reader)
                5 -> estaSincronizado = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("estaSincronizado", "estaSincronizado", reader)
                6 -> idRecepcion = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unrecognised key is consumed together with its value, so extra fields in
                    // stored JSON do not break reading.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required checks run in argument order. For example, an object that holds only
        // idGroup and fechaCreacion fails at locations, so reliability and estaSincronizado are
        // never reported.
        return LocationGroupStorable(
            idGroup = idGroup ?: throw Util.missingProperty("idGroup", "idGroup", reader),
            fechaCreacion = fechaCreacion ?: throw Util.missingProperty("fechaCreacion", "fechaCreacion", reader),
            locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
            reliability = reliability ?: throw Util.missingProperty("reliability", "reliability", reader),
            fechaSincronizacion = fechaSincronizacion,
            estaSincronizado = estaSincronizado ?: throw Util.missingProperty("estaSincronizado", "estaSincronizado", reader),
            idRecepcion = idRecepcion
        )
    }

    override fun toJson(writer: JsonWriter, value: LocationGroupStorable?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the optional ones. Whether a null optional value appears
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("idGroup")
        this.stringAdapter.toJson(writer, value.idGroup)
        writer.name("fechaCreacion")
        this.zonedDateTimeAdapter.toJson(writer, value.fechaCreacion)
        writer.name("locations")
        this.listOfLocationItemStorableAdapter.toJson(writer, value.locations)
        writer.name("reliability")
        this.listOfReliabilityItemStorableAdapter.toJson(writer, value.reliability)
        writer.name("fechaSincronizacion")
        this.nullableZonedDateTimeAdapter.toJson(writer, value.fechaSincronizacion)
        writer.name("estaSincronizado")
        this.booleanAdapter.toJson(writer, value.estaSincronizado)
        writer.name("idRecepcion")
        this.nullableStringAdapter.toJson(writer, value.idRecepcion)
        writer.endObject()
    }
}
