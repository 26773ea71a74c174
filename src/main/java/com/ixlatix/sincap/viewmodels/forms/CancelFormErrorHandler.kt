/*
 * Clears the working action after a failed cancel, then reports the unexpected error to the model.
 */
package com.ixlatix.sincap.viewmodels.forms

internal class CancelFormErrorHandler(
    private val model: FormsViewModel
) {
    suspend operator fun invoke(e: Throwable) {
        model.clearWorkingCurrentAction()
        model.onUnexpectedError("SetFormItem", e)
    }
}
