/*
 * When loading a form fails, clears the working action and logs the error together with the form
 * id.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.services.log.logsource.ILogSource

internal class LoadFormErrorHandler(
    private val model: FormsViewModel,
    private val logger: ILogSource,
    private val idForm: String
) {
    suspend operator fun invoke(e: Throwable) {
        model.clearWorkingCurrentAction()
        logger.error("Unexpected error while trying to load the form $idForm", e)
        // Rethrows so the failure still reaches whoever started the load.
        throw e
    }
}
