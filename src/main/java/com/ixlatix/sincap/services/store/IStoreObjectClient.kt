/*
 * Stores values of type T under a key inside a named container, resolved against a base directory
 * that the caller passes in. Every operation also takes a log source, and its loading state comes
 * from IStateControlledObject.
 */
package com.ixlatix.sincap.services.store

import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.io.File
import java.io.FileNotFoundException

interface IStoreObjectClient <T>: IStateControlledObject {
    /**
     * A missing key may surface either as FileNotFoundException or as a null result.
     */
    @Throws(FileNotFoundException::class)
    suspend fun load(key : String, container : String, baseFilesDirectory : File, logSource : ILogSource) : T?
    suspend fun save(key : String, container : String, data : T, baseFilesDirectory : File, logSource: ILogSource)
    suspend fun delete(key : String, container : String, baseFilesDirectory: File, logSource: ILogSource)
    suspend fun loadKeys(container : String, baseFilesDirectory : File, logSource: ILogSource) : List<String>
    suspend fun cleanType(container : String, baseFilesDirectory : File, logSource: ILogSource)

}
