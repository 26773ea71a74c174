/*
 * Exposes error and working state, and only the error flow can be written from outside.
 */
package com.ixlatix.sincap.viewmodels.common

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface IBaseViewModel {
    val errorWrapperStateFlow: MutableStateFlow<ErrorWrapper?>
    val working: StateFlow<WorkingValueObject?>
}
