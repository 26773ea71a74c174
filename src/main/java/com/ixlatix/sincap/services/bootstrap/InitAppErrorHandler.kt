/*
 * Logs a startup failure and publishes the throwable on the bootstrap service's error flow for its
 * observers.
 */
package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.log.logsource.ILogSource

open class InitAppErrorHandler(
    private val logger: ILogSource,
    private val service: BootstrapService){

    suspend operator fun invoke(e: Throwable)  {
        logger.error("Error al iniciar aplicación ", e)
        service._error.value = e
    }

}
