/*
 * When moving to the next item fails, clears the working action first; a validation failure is set
 * as an error on the current item, and any other failure is reported as unexpected.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.common.exceptions.FormItemValidationException

internal class MoveNextFormItemErrorHandler(
    private val model: FormsViewModel
) {
    suspend operator fun invoke(e: Throwable) {
        model.clearWorkingCurrentAction()
        if (e is FormItemValidationException) {
            model.setCurrentFormItemError(e)
        } else {
            model.onUnexpectedError(
                "Moviendo a pregunta ${FormsViewModel.Direction.Next.directionText}",
                e
            )
        }
    }
}
