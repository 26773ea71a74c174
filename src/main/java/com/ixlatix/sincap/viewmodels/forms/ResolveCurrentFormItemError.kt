/*
 * Clears the working action first, then reports e as an unexpected error.
 */
package com.ixlatix.sincap.viewmodels.forms

internal fun FormsViewModel.resolveCurrentFormItemError(e: Throwable) {
    clearWorkingCurrentAction()
    onUnexpectedError("Resolver pregunta", e)
}
