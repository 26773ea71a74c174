/*
 * Builds each item from the service's factory list in order, waits for the new instance to report
 * it is loaded, registers it in the singleton container and runs its optional follow-up action,
 * then marks the bootstrap as loaded.
 */
package com.ixlatix.sincap.services.bootstrap

import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.metrics.measures.tracecontext.ITraceContext

open class LoadFactoriesAction (
    private val service: BootstrapService,
    private val logger: ILogSource){

    suspend operator fun invoke(context: ITraceContext)   {
        // A second run after loading has finished is logged and ignored, so no instance gets
        // registered twice.
        if (service._isLoaded.value) {
            logger.error("Bootstrap ya fue cargado ")
            return
        }

        val factories = service.getFactoryList(
            logger)

        for (item in factories) {
            try {
                logger.verbose("Cargando ${item.action}")
                service._currentAction.value = item.action

                val instance = item.factory.invoke()

                // Waits until the instance reports its state as loaded before registering it
                service.waitToBeLoaded(instance, item.action, item.requireDayStarted, logger)
                service.singletonContainer.saveInstance(instance, item.type)

                item.postLoadedAction?.invoke()

            } catch (e: Throwable) {
                // Any failure ends the loop, wrapped with the item's action name; later items stay
                // unbuilt and the loaded flag stays false.
                throw Exception("Error al tratar de construir: " + " ${item.action}. " + " ${e.message}", e)
            }
        }

        service._isLoaded.value = true
    }
}
