package com.ixlatix.sincap.services.metrics.measures.observers.es.dtos

import com.ixlatix.sincap.common.AppGlobalData
import com.ixlatix.sincap.services.metrics.measures.common.ExtractDataUtils
import java.time.Duration
import java.time.ZonedDateTime

/**
 * Modelo de datos que representa la estructura detallada de una operación para su registro
 * en sistemas de trazabilidad y telemetría.
 * 
 * Esta clase unifica la información contextual (identificadores de sesión, correlación y usuario),
 * métricas de rendimiento (tiempo de procesamiento, hilo), métricas específicas definidas por el
 * usuario (métricas y atributos) y datos de fallos (clasificación, códigos de error y stack trace)
 * en una única unidad de mensaje.
 * 
 * @property executionId Identificador único de la ejecución global.
 * @property correlationId Identificador de correlación para agrupar operaciones relacionadas.
 * @property deviceId Identificador único del dispositivo que emite el informe.
 * @property userName Nombre del usuario que ejecuta la operación.
 * @property appVersion Versión de la aplicación en ejecución.
 * @property logSource Origen o capa de la aplicación que origina el mensaje.
 * @property operation Nombre de la operación monitorizada.
 * @property threadId Identificador del hilo donde se ejecutó la operación.
 * @property processId Identificador de ejecución local del proceso/hilo.
 * @property timestamp Marca de tiempo de generación del mensaje.
 * @property elapsedTimeMs Tiempo total que ha tardado la operación (ms).
 * @property classification Clasificación del resultado de la operación.
 * @property errorCode Código de error numérico (si existe).
 * @property errorSubCode Subcódigo de error detallado (si existe).
 * @property errorMessage Mensaje de error (si existe).
 * @property errorStackTrace Traza de pila completa en formato String (si existe).
 * @property metrics Mapa de métricas cuantitativas adicionales capturadas durante el ciclo de vida.
 * @property attributes Mapa de atributos cualitativos o descriptores contextuales.
 */
data class MetricOperationMessage(
    val executionId: String,
    val correlationId: String,
    val deviceId: String,
    val userName: String,
    val appVersion: String = "26.01.27.1152",
    val logSource: String,
    val operation: String,
    val threadId: Long,
    val processId: String,
    val timestamp: ZonedDateTime,
    val elapsedTimeMs: Long,
    val classification: String,
    val errorCode: Int?,
    val errorSubCode: Int?,
    val errorMessage: String?,
    val errorStackTrace: String?,
    val metrics: Map<String, Long>,
    val attributes: Map<String, String>
) {
    /**
     * Convierte el objeto actual a un mapa plano indexable.
     * 
     * @return Mapa de pares clave-valor listos para serialización.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "executionId" to executionId,
        "correlationId" to correlationId,
        "deviceId" to deviceId,
        "userName" to userName,
        "appVersion" to appVersion,
        "logSource" to logSource,
        "operation" to operation,
        "threadId" to threadId,
        "processId" to processId,
        "timestamp" to timestamp,
        "elapsedTimeMs" to elapsedTimeMs,
        "classification" to classification,
        "errorCode" to errorCode,
        "errorSubCode" to errorSubCode,
        "errorMessage" to errorMessage,
        "errorStackTrace" to errorStackTrace,
        "metrics" to metrics,
        "attributes" to attributes
    )

    /**
     * from() is the only builder shown that derives the error fields from a Throwable. The primary
     * constructor takes them as given and does not check that they agree with each other.
     */
    companion object {
        /**
         * Fábrica para construir una instancia de [MetricOperationMessage] a partir de los datos
         * técnicos de una operación y sus parámetros enriquecidos.
         * 
         * El método analiza el [error] opcional para extraer su código, subcódigo, clasificación,
         * mensaje y traza de pila.
         * 
         * @param deviceId Identificador del dispositivo.
         * @param correlationId Identificador lógico de correlación.
         * @param executionId Identificador de ejecución de la operación.
         * @param logSource Origen o capa de la aplicación que origina el mensaje.
         * @param operation Código o nombre simbólico de la operación.
         * @param threadId Identificador numérico del hilo de ejecución.
         * @param processId Identificador alfanumérico e interno del proceso activo.
         * @param timestamp Instante de ejecución calculado con zona horaria.
         * @param elapsedTime Objeto [Duration] con el tiempo total que ha requerido.
         * @param error Excepción arrojada o incidencia detectada (si la hay).
         * @param metrics Mapa con lecturas o contadores numéricos de la operación.
         * @param attributes Mapa con atributos descriptivos o identificadores de negocio relevantes.
         * @return Nueva instancia de mensaje consolidado [MetricOperationMessage].
         */
        fun from(
            deviceId: String,
            correlationId: String,
            executionId: String,
            logSource: String,
            operation: String,
            threadId: Long,
            processId: String,
            timestamp: ZonedDateTime,
            elapsedTime: Duration,
            error: Throwable? = null,
            metrics: Map<String, Long>,
            attributes: Map<String, String>
        ): MetricOperationMessage {
            // Destructuring is positional: code, subcode, then classification. Code and subcode
            // are both Int?, so if the utility ever swaps their order this still compiles and
            // silently mixes them up. The classification must be a non-null String even when error
            // is null, because the message's classification field is not nullable.
            val (errorCode, errorSubCode, errorClassification) = ExtractDataUtils.getCodeSubCodeMessage(error)
            // appVersion is never passed here, so every message built by this factory carries the
            // constructor default. userName is read from AppGlobalData at the moment of building,
            // not taken from the caller. Duration.toMillis() truncates sub-millisecond precision
            // (1500 µs gives 1 ms, 999 µs gives 0) and throws ArithmeticException if the duration
            // does not fit in a Long of milliseconds. With no error, errorMessage and
            // errorStackTrace are both null. With an error, errorMessage can still be null when
            // the Throwable has no message, while errorStackTrace is always filled.
            return MetricOperationMessage(
                executionId = executionId,
                correlationId = correlationId,
                deviceId = deviceId,
                userName = AppGlobalData.userName,
                logSource = logSource,
                operation = operation,
                threadId = threadId,
                processId = processId,
                timestamp = timestamp,
                elapsedTimeMs = elapsedTime.toMillis(),
                classification = errorClassification,
                errorCode = errorCode,
                errorSubCode = errorSubCode,
                errorMessage = error?.message,
                errorStackTrace = error?.stackTraceToString(),
                metrics = metrics,
                attributes = attributes
            )
        }
    }
}
