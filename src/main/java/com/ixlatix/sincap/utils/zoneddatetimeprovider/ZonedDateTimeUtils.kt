package com.ixlatix.sincap.utils.zoneddatetimeprovider

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object ZonedDateTimeUtils {
    /**
     * Null until setZonedDateTimeProvider is called; nowNetCompatible then uses the system clock
     * and zone.
     */
    private var zonedDateTimeProvider: IZonedDateTimeProvider? = null

    fun setZonedDateTimeProvider(provider: IZonedDateTimeProvider) {
        zonedDateTimeProvider = provider
    }

    public val formatter: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

    /**
     * The format/parse round trip keeps the instant but drops the region zone ID, leaving a fixed
     * offset, e.g. Europe/Madrid becomes +01:00.
     */
    fun nowNetCompatible(): ZonedDateTime {
        // Obtenemos la fecha actual (del proveedor o, si no hay, con la zona horaria del sistema)
        val theNow = zonedDateTimeProvider?.now() ?: ZonedDateTime.now()

        // Ajustamos al formato de la API
        val netCompatibleTimestamp = ZonedDateTime
            .parse(theNow.format(formatter), formatter)

        return netCompatibleTimestamp
    }

    /**
     * The result depends on the device's default zone, so the same millis show different wall
     * times on devices in different zones.
     */
    fun getZonedDateTimeFromEpochMills(time: Long):ZonedDateTime  {
        val localTimeStamp = Instant.ofEpochMilli(time)

        // utilizar zona horaria del sistema
        val systemZone = ZoneId.systemDefault()


        return ZonedDateTime.ofInstant(
            localTimeStamp,
            systemZone
        )
    }

    /**
     * Same instant as getZonedDateTimeFromEpochMills but always at offset UTC, e.g. 0 gives
     * 1970-01-01T00:00Z.
     */
    fun getZonedDateTimeFromUTCEpochMills(time:Long):ZonedDateTime{
        val utcTimeStamp = Instant.ofEpochMilli(time)

        // Fijar a UTC
        val zone = ZoneOffset.UTC

        return ZonedDateTime.ofInstant(
            utcTimeStamp,
            zone
        )
    }
}
