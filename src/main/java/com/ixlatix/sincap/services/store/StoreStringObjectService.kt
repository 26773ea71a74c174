/*
 * Stores objects of one type as JSON text, through a client that keeps strings under keys inside a
 * container path below a directory. Each public operation makes a child log source and checks the
 * key when one is given. It then makes its client call while holding one mutex per instance, so
 * client calls on the same instance run one at a time. Saving serializes with the Moshi adapter
 * before writing, and loading deserializes whatever text the client returns.
 */
package com.ixlatix.sincap.services.store

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.squareup.moshi.JsonAdapter
import java.io.File
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implementación de {@link IStoreStringObjectService} usando JSON y FileSystem
 *
 * Las instancias de esta clase pueden ser llamadas concurrentemente, {@link #mutex} garantiza que los
 * métodos se bloquean mutuamente
 *
 * @property jsonAdapter: Adaptador de Moshi para serializar/deserializar objetos, creado como
 * "Moshi.Builder().add(someAdapter).build().adapter(SomeType)"
 *
 * @param storeObjectType: Información sobre el contenedor
 * @param directory: Ruta al sistema de archivos que "soporta" al IStoreStringObjectService
 * @param jsonAdapter: Ver arriba
 * @param storeJsonObjectClient: Ver {@link IStoreStringObjectClient}
 */
class StoreStringObjectService<T>(
    private val storeObjectType: StoreObjectType,
    private val directory: File,
    private val jsonAdapter: JsonAdapter<T>, // Moshi json serializer/deserializer adapter
    private val storeJsonObjectClient: IStoreStringObjectClient)
    : IStoreStringObjectService<T> {

    private val logSourceName = "StoreObjectService"
    /**
     * Kotlin's Mutex is not reentrant, so code inside a withLock block must not call another
     * locked method of this instance.
     */
    private val mutex = Mutex()

    init {
        // isDirectory is also false for a path that does not exist, so construction fails at once
        // instead of on the first save or load.
        if (!directory.isDirectory) {
            throw Exception("$logSourceName El parámetro directory No es un directorio (folder del sistema de archivos)")
        }
    }

    private fun getJson(dto: T) = jsonAdapter.toJson(dto)

    override suspend fun saveState(key: String, dto: T, logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        // The key is checked before the lock is taken, so an invalid key throws
        // IllegalArgumentException without waiting for other calls.
        validateKey(key, log)
        mutex.withLock {
            log.debug("Guardando estado para la llave $key en el contenedor ${storeObjectType.path}")
            storeJsonObjectClient.save(key, storeObjectType.path, getJson(dto), directory, log)
        }
    }

    override suspend fun loadState(key: String, logSource: ILogSource): T? {
        val log = logSource.createLogSource(logSourceName)
        validateKey(key, log)
        mutex.withLock {
            val json = storeJsonObjectClient.load(key, storeObjectType.path, directory, log)
                ?: return null
            log.debug("Cargado estado para la llave $key en el contenedor ${storeObjectType.path}")
            return jsonAdapter.fromJson(json)
        }
    }

    override suspend fun deleteState(key: String, logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        validateKey(key, log)
        mutex.withLock {
            storeJsonObjectClient.delete(key, storeObjectType.path, directory, log)
            log.debug("Estado $key, path: ${storeObjectType.path} borrado de los storables ")
        }
    }

    @Throws(IOException::class)
    override suspend fun loadAll(logSource: ILogSource): List<T> {
        val log = logSource.createLogSource(logSourceName)
        mutex.withLock {
            val allStringJsonStates = storeJsonObjectClient.loadKeys(storeObjectType.path, directory, log)
                .map {
                    val json = storeJsonObjectClient.load(it, storeObjectType.path, directory, log)
                    if (json.isNullOrEmpty()) {
                        log.debug("El archivo asociado a la llave $it no tiene contenido")
                        return@map null
                    }
                    val deserialized = jsonAdapter.fromJson(json)
                    if (deserialized == null) {
                        log.debug("La llave $it esta vacía, sin objeto a regresar")
                        return@map null
                    }
                    return@map deserialized
                }
                .filterNotNull()
                .toList()
            log.debug("Cargado estado para el contenedor/Ruta ${storeObjectType.path} desde los Storables")
            return allStringJsonStates
        }
    }

    override fun validateKey(key: String, logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        // Because `or` evaluates both sides, both checks always run; "", " " and "a/b" are
        // rejected, while "a b" is accepted.
        if (key.isBlank() or key.contains("/")) {
            val message = "La llave '$key' no es válida"
            log.error(message)
            throw IllegalArgumentException(message)
        }
    }

    /**
     * Only the container path is passed here, with no key, so nothing is validated before the
     * lock.
     */
    override suspend fun cleanType(logSource: ILogSource) {
        val log = logSource.createLogSource(logSourceName)
        mutex.withLock {
            storeJsonObjectClient.cleanType(storeObjectType.path, directory, log)
        }
    }
}
