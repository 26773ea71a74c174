/*
 * Clears the working action, then sends validation failures to the current form item and all other
 * failures to the unexpected-error handler.
 */
package com.ixlatix.sincap.viewmodels.forms

import com.ixlatix.sincap.common.exceptions.FormItemValidationException

internal fun FormsViewModel.terminateFormError(e: Throwable) {
    clearWorkingCurrentAction()
    // Only FormItemValidationException goes to setCurrentFormItemError; the error label takes its
    // text from Direction.Next.
    if(e is FormItemValidationException) {
        setCurrentFormItemError(e)
    } else {
        onUnexpectedError(
            "Tratando de guardar ${FormsViewModel.Direction.Next.directionText}",
            e)
    }
}
