/*
 * Contract for a repository that exposes the server base URL as a StateFlow, returns it directly
 * and replaces it inside a coroutine.
 */
package com.ixlatix.sincap.repositories.internetsettings

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

import kotlinx.coroutines.flow.StateFlow

interface IInternetSettingsRepository : IStateControlledObject {
    val baseUrlServer: StateFlow<String>
    fun getBaseUrl(logSource: ILogSource): String
    suspend fun setNewBaseUrl(baseUrl: String, logSource: ILogSource)
}
