/*
 * Clears the working action after marking the current item as pending fails, then reports the
 * error as unexpected.
 */
package com.ixlatix.sincap.viewmodels.forms

internal class MarkCurrentFormItemAsPendingErrorHandler(
    private val model: FormsViewModel
) {
    suspend operator fun invoke(e: Throwable) {
        model.clearWorkingCurrentAction()
        model.onUnexpectedError("Marcar pregunta como pendiente", e)
    }
}
