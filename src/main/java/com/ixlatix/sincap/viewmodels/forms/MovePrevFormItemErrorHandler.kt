/*
 * Clears the working action when moving to the previous item fails, and reports every such failure
 * as unexpected, including validation failures.
 */
package com.ixlatix.sincap.viewmodels.forms

internal class MovePrevFormItemErrorHandler(
    private val model: FormsViewModel
) {
    suspend operator fun invoke(e: Throwable) {
        model.clearWorkingCurrentAction()
        model.onUnexpectedError(
            "Moviendo a pregunta ${FormsViewModel.Direction.Prev.directionText}",
            e
        )
    }
}
