/*
 * Implements the version check as a process-wide singleton that always reports its state as
 * loaded. checkVersion logs, asks the service client for the server version, logs it beside the
 * installed build string and returns the response unchanged.
 */
package com.ixlatix.sincap.repositories.version

import com.ixlatix.sincap.services.httpservices.ISincapServiceClient
import com.ixlatix.sincap.services.httpservices.dtos.checkversion.CheckVersionResponse
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpTimeOutException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class VersionRepository private constructor(
    private val serviceClient: ISincapServiceClient
) : IVersionRepository{

    companion object {

        /**
         * Volatile so a thread reading outside the lock sees a fully constructed instance.
         */
        @Volatile
        private var INSTANCE: VersionRepository? = null

        /**
         * Once an instance exists, the serviceClient argument is ignored and the first client
         * stays in use.
         */
        fun getInstance(serviceClient: ISincapServiceClient) =
                INSTANCE
                    ?: synchronized(this) {
                        // Checked again under the lock because another thread may have created the
                        // instance while this one waited.
                        INSTANCE
                            ?: VersionRepository(serviceClient).also { INSTANCE = it }
                    }
    }

    private val logPrefix = "[VersionRepository]"

    /**
     * Starts true because there is no state to load.
     */
    override val isStateLoaded: StateFlow<Boolean> = MutableStateFlow(true)

    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class)
    override suspend fun checkVersion(logSource: ILogSource): CheckVersionResponse {
        // A child log source named after this class tags both messages below.
        val serviceLogSource = logSource.createLogSource(this.javaClass.simpleName)

        serviceLogSource.information("$logPrefix Checando si hay una nueva version")

        // Any HTTP exception from the client propagates unchanged, and nothing further is logged.
        val response = serviceClient.checkVersion(serviceLogSource)

        serviceLogSource.information("$logPrefix Versi\u00f3n servidor ${response.currentVersion} Versi\u00f3n instalada 26.01.27.1152")
        return response
    }
}
