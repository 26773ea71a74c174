/*
 * Loads, saves and deletes DTOs of type T by key alone. Unlike the client, callers pass no
 * container or base directory, and loadAll may throw IOException.
 */
package com.ixlatix.sincap.services.store

import com.ixlatix.sincap.services.log.logsource.ILogSource
import java.io.IOException

interface IStoreStringObjectService <T> {
    fun validateKey(key: String, logSource: ILogSource)
    suspend fun loadState(key: String, logSource: ILogSource) : T?
    @Throws(IOException::class)
    suspend fun loadAll(logSource: ILogSource) : List<T>
    suspend fun saveState(key: String, dto: T, logSource: ILogSource)
    suspend fun cleanType(logSource: ILogSource)
    suspend fun deleteState(key: String, logSource: ILogSource)
}
