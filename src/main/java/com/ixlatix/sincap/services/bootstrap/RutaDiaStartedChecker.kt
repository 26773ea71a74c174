/*
 * Asks the day-route repository from the container whether the day is started, stores the answer
 * on the bootstrap service and logs it.
 */
package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.repositories.rutadia.IRutaDiaRepository
import com.ixlatix.sincap.services.log.logsource.ILogSource

open class RutaDiaStartedChecker (
    private val logger: ILogSource,
    private val service: BootstrapService){

    suspend operator fun invoke()  {
        logger.information("Checking if isDayStarted")
        // Throws if that repository has not yet been saved in the container.
        val rutaDiaRepository = service.singletonContainer.getInstance<IRutaDiaRepository>()
        service.isDayStarted = rutaDiaRepository.isDayStarted(logger)
        logger.information("isDayStarted == ${service.isDayStarted}")
    }
}
