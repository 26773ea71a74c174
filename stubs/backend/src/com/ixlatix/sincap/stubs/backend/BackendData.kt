// Replacement for the app's backend, for tests and local runs: the day's data, read once at start
// from the plain JSON files of stubs/backend/data (each file's "_about" key is dropped).
package com.ixlatix.sincap.stubs.backend

import com.squareup.moshi.JsonAdapter
import java.io.File

class BackendData(
    /** userName -> password */
    val users: Map<String, String>,
    /** The RutaDiaResponse as served by api/Ruta/RutaDia. */
    val rutaDia: Map<String, Any?>,
    /** Agenda groups as served by api/Agenda/GruposDireccionesEntrega. */
    val grupos: List<Map<String, Any?>>,
    /** "select" / "inventario" / "preciosEspacios" -> IdComando -> response body. */
    val dataSources: Map<String, Map<String, Any?>>,
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun load(dir: File, json: JsonAdapter<Any>): BackendData {
            fun read(name: String): Map<String, Any?> {
                val file = File(dir, name)
                require(file.isFile) { "Falta el archivo de datos ${file.absolutePath}" }
                return (integral(json.fromJson(file.readText())) as Map<String, Any?>) - "_about"
            }
            return BackendData(
                users = (read("users.json")["users"] as List<Map<String, Any?>>)
                    .associate { it["userName"] as String to it["password"] as String },
                rutaDia = read("rutadia.json"),
                grupos = read("agenda.json")["grupos"] as List<Map<String, Any?>>,
                dataSources = read("datasources.json") as Map<String, Map<String, Any?>>,
            )
        }

        /** Moshi reads every JSON number as Double; whole ones go back out as integers. */
        fun integral(value: Any?): Any? = when (value) {
            is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < 1e15) value.toLong() else value
            is Map<*, *> -> value.entries.associate { (k, v) -> k to integral(v) }
            is List<*> -> value.map { integral(it) }
            else -> value
        }
    }
}
