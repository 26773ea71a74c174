/*
 * Maps an ErrorWrapper onto a confirm dialog, showing its description and exception and binding
 * its actions to the dialog's buttons.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixlatix.sincap.R
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper

@Composable
fun AdvancedErrorWrapperDialog(
    errorWrapper: ErrorWrapper
) {
    ConfirmDialog(
        title = stringResource(R.string.shared_error),
        subTitle = errorWrapper.description,
        confirmText = errorWrapper.primaryActionDescription,
        cancelText = errorWrapper.secondaryActionDescription ?: "",
        showCancelButton = errorWrapper.secondaryAction != null,
        additionalContent = { ErrorThrowable(error = errorWrapper.exception) },
        callback = { it ->
            if (it) {
                errorWrapper.primaryAction()
            } else {
                errorWrapper.secondaryAction?.invoke()
            }
        }
    )
}
