/*
 * Resolves the app's storage folders under the Context's external files directory and throws
 * whenever a directory is unavailable, unwritable or cannot be created.
 */
package com.ixlatix.sincap.services.store

import android.content.Context

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StoreUtils(private val context: Context) : IStoreUtils {

    override val isStateLoaded: StateFlow<Boolean>
        get() = MutableStateFlow(true)

    /**
     * Each read resolves baseFolder again, which already throws when it is missing or unwritable,
     * then calls mkdir if the folder is absent and throws if it still does not exist.
     */
    override val storeFolder: File get() =
        baseFolder
            .also { baseFolder ->
                if (!baseFolder.exists()) {
                    baseFolder.mkdir()
                    if (!baseFolder.exists()) {
                        throw Exception("Error, no se puede crear el directorio")
                    }
                }
            }

    /**
     * getExternalFilesDir(null) returns null when external storage is unavailable, which reaches
     * the elvis throw.
     */
    override val baseFolder: File get() =
        context.getExternalFilesDir(null)
            ?.also {
                if (!it.canWrite()) {
                    throw Exception("Error, no se puede escribir en el directorio")
                }
            } ?: throw Exception("Error al obtener folder externo")

    /**
     * This does the same writability check as baseFolder on the download subfolder, and its
     * message includes the path.
     */
    override val downloadPath: File get() =
        context.getExternalFilesDir("download")
            ?.also {
                if (!it.canWrite()) {
                    throw Exception("Error, no se puede escribir en el directorio para downloadPath ${it.absolutePath}")
                }
            } ?: throw Exception("Error al obtener folder externo")
}
