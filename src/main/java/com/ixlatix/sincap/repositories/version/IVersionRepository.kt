package com.ixlatix.sincap.repositories.version

import com.ixlatix.sincap.services.httpservices.dtos.checkversion.CheckVersionResponse
import com.ixlatix.sincap.services.httpservices.exceptions.HttpException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpTimeOutException
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.store.IStateControlledObject

/**
 * Asks the server for its current version and, as an IStateControlledObject, also exposes a
 * loaded-state flag.
 */
interface IVersionRepository : IStateControlledObject {
    /**
     * Callers must be ready for the three HTTP exception types listed here, which the annotation
     * also declares to Java callers.
     */
    @Throws(HttpWithErrorCodeException::class, HttpException::class, HttpTimeOutException::class)
    suspend fun checkVersion(logSource: ILogSource):CheckVersionResponse
}
