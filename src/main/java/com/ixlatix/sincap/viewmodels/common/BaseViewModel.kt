/*
 * Holds a view model's current error and current working action as observable state. Helpers set
 * or clear each one. An unexpected error gets a wrapper whose only action clears the error again.
 */
package com.ixlatix.sincap.viewmodels.common

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class BaseViewModel : IBaseViewModel {
    override val errorWrapperStateFlow = MutableStateFlow<ErrorWrapper?>(null)

    protected val _working = MutableStateFlow<WorkingValueObject?>(null)
    override val working: StateFlow<WorkingValueObject?>
        get() = _working

    fun onError(errorWrapper: ErrorWrapper) {
        errorWrapperStateFlow.value = errorWrapper
    }

    protected fun clearErrorWrapperStateFlow() {
        errorWrapperStateFlow.value = null
    }

    fun setWorkingCurrentAction(descripcion: String) {
        _working.value = WorkingValueObject(descripcion)
    }

    fun clearWorkingCurrentAction() {
        _working.value = null
    }

    /**
     * Builds a Spanish message from the action name. Pressing the close action sets the error
     * state back to null.
     */
    fun onUnexpectedError(action: String, error: Throwable) {
        val message = "Error inesperado al estar realizando $action"
        onError(
            ErrorWrapper(
            error,
            message,
            "Cerrar",
            primaryAction = {
                clearErrorWrapperStateFlow()
            }
        )
        )
    }

}
