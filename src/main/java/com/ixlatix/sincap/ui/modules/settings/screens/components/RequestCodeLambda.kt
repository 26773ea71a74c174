package com.ixlatix.sincap.ui.modules.settings.screens.components

import androidx.compose.runtime.Composable

/**
 * Sample content for RequestCode with a fixed timer and no-op callbacks.
 */
internal val RequestCodeLambda: @Composable () -> Unit = {
    RequestCode(
        timer = 1234,
        errorMessage = "Error",
        onAccept = { },
        onCancel = { },
    )
}
