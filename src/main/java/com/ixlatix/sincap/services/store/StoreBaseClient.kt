/*
 * Stores objects of type T as one file per key under baseFilesDirectory/dataFolder/container, each
 * named key plus extension, while subclasses supply the byte conversion through serializeData and
 * deserializeData. Every public operation first builds that folder path with createFolderIfMissing
 * and then runs inside this instance's mutex, so saves, loads, deletes and listings made through
 * one client never overlap. save writes a .tmp file, syncs it and moves it over the final file,
 * and load and loadKeys remove or skip leftover .tmp files.
 */
package com.ixlatix.sincap.services.store

import com.ixlatix.sincap.services.log.logsource.ILogSource

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class StoreBaseClient<T>(
    private val dataFolder: String,
    private val extension: String
) : IStoreObjectClient<T> {

    /**
     * The lock belongs to each instance, so two client objects that point at the same folder do
     * not wait for each other.
     */
    private val accessMutex = Mutex()
    private val logSourceName = "StoreBaseClient"

    /**
     * Elimina los archivos de un contenedor
     */
    override suspend fun cleanType(container: String, baseFilesDirectory: File, logSource: ILogSource) {
        val logger = logSource.createLogSource(logSourceName)
        accessMutex.withLock {
            logger.information("Eliminando contenedor: $container  (borrado de archivos)")
            val nodeFolder = createFolderIfMissing(baseFilesDirectory, listOf(dataFolder, container), logger)
            // If listFiles returns null because the folder cannot be listed, nothing is deleted;
            // File.delete removes only files and empty directories, so non-empty subfolders
            // remain.
            nodeFolder.listFiles()?.forEach { it.delete() }
        }
    }

    /**
     * Elimina un objeto con su identificador del contenedor indicado
     */
    override suspend fun delete(key: String, container: String, baseFilesDirectory: File, logSource: ILogSource) {
        val logger = logSource.createLogSource(logSourceName)
        accessMutex.withLock {
            logger.information("Deleting file with key: $key in container: $container")
            val nodeFolder = createFolderIfMissing(baseFilesDirectory, listOf(dataFolder, container), logger)
            val nodeFile = File(nodeFolder, "$key$extension")

            if (!nodeFile.exists()) {
                logger.warning("File ${nodeFile.name} does not exist. Cannot delete.")
                // This leaves only the withLock lambda, so a missing file ends the call normally,
                // with a warning and no exception.
                return@withLock
            }
            nodeFile.delete()
        }
    }


    /**
     * Carga un objeto por su identificador único (key) del contenedor indicado
     */
    override suspend fun load(key: String, container: String, baseFilesDirectory: File, logSource: ILogSource): T? {
        val logger = logSource.createLogSource(logSourceName)

        // withLock returns the lambda's value, so the null or the deserialized object produced
        // below becomes the result of load.
        return accessMutex.withLock {
            logger.information("Loading from container: $container with key: $key")
            val nodeFolder =
                createFolderIfMissing(baseFilesDirectory, listOf(dataFolder, container), logger)

            val nodeFile = File(nodeFolder, "$key$extension")
            val tmpFile = File(nodeFolder, "$key$extension.tmp")

            // Se puede intentar limpiar archivos temporales huérfanos
            if (tmpFile.exists()) {
                logger.verbose("Cleaning up leftover temp file. Key: $key")
                tmpFile.delete()
            }

            // Archivo no encontrado
            if (!nodeFile.exists()) {
                logger.debug("File ${nodeFile.name} does not exist. Returning null.")
                return@withLock null
            }

            // Intentar cargar
            val data = deserializeData(nodeFile.readBytes())
            logger.verbose("Successfully loaded. Container: $container, Key: $key")
            data
        }
    }


    abstract fun deserializeData(data: ByteArray): T

    /**
     * Carga todas las llaves de objetos desde una carpeta
     */
    override suspend fun loadKeys(container: String, baseFilesDirectory: File, logSource: ILogSource): List<String> {
        val logger = logSource.createLogSource(logSourceName)

        return accessMutex.withLock {
            logger.information("Listing all keys in container: $container")
            val nodeFolder = createFolderIfMissing(baseFilesDirectory, listOf(dataFolder, container), logger)
            val files = nodeFolder.listFiles()
            // This count includes the .tmp files that are filtered out on the next line.
            logger.verbose("Total keys found: ${files?.size ?: "None"}")
            // For example, with extension ".jpg", the files "a.jpg" and "a.jpg.tmp" give ["a"]; a
            // file that does not end in the extension keeps its full name because removeSuffix
            // leaves it unchanged.
            files?.filter { !it.name.endsWith(".tmp") }?.map { it.name.removeSuffix(extension) }
                ?: emptyList()
        }
    }

    /**
     * Guarda un objeto en el contenedor indicado
     */
    override suspend fun save(key: String, container: String, data: T, baseFilesDirectory: File, logSource: ILogSource) {
        val logger = logSource.createLogSource(logSourceName)

        accessMutex.withLock {
            logger.verbose("Saving in container: $container with key: $key")
            val nodeFolder = createFolderIfMissing(baseFilesDirectory, listOf(dataFolder, container), logger)
            val nodeFile = File(nodeFolder, "$key$extension")
            val tmpFile = File(nodeFolder, "$key$extension.tmp")

            try {
                // 1. Si existe un .tmp anterior, borrarlo
                if (tmpFile.exists()) tmpFile.delete()

                // 2. Escribir archivo temporal
                tmpFile.writeBytes(serializeData(data))

                // 3. Forzar flush a disco
                RandomAccessFile(tmpFile, "rw").use {
                    // Syncing pushes the temp file's bytes to the device before the move, so the
                    // rename below does not publish a file whose contents are still held only in
                    // OS buffers.
                    it.fd.sync()
                }

                // 4. Mover atómicamente a archivo final
                Files.move(
                    tmpFile.toPath(),
                    nodeFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                )

                logger.verbose("File saved successfully. Container: $container, Key: $key")

                if(!nodeFile.exists()) logger.error("Error: Saved file does not exist. Container: $container, Key: $key")

            } catch (e: IOException) {
                // This runs when writing, syncing or moving fails, including
                // AtomicMoveNotSupportedException from Files.move; the error is rethrown as a
                // plain Exception that wraps the cause, so callers must catch Exception rather
                // than IOException.
                tmpFile.delete()
                val err = "Error saving file. Container: $container, Key: $key - ${e.message}"
                logger.error(err)
                throw Exception(err, e)
            } finally {
                // After a successful move the .tmp file no longer exists, so this matters only
                // when a non-IO exception, for example one from serializeData, skipped the catch
                // block.
                if (tmpFile.exists()) tmpFile.delete()
            }
        }
    }

    abstract fun serializeData(data: T): ByteArray

    /**
     * Walks the folders in order and creates each missing level, so a base of /data with
     * ["imagefolder", "x"] yields /data/imagefolder/x. A failed mkdirs throws an IOException that
     * escapes every caller, including save, because save calls this before its try block.
     */
    private fun createFolderIfMissing(basePath: File, folders: List<String>, logger: ILogSource): File {
        var currentPath = basePath

        folders.forEach { folderName ->
            val nextFolder = File(currentPath, folderName)
            if (!nextFolder.exists()) {
                if (nextFolder.mkdirs()) {
                    logger.information("Folder created: ${nextFolder.path}")
                } else {
                    logger.error("Failed to create folder: ${nextFolder.path}")
                    throw IOException("Cannot create folder at: ${nextFolder.path}")
                }
            }
            currentPath = nextFolder
        }

        return currentPath
    }

}
