package com.ixlatix.sincap.ui.modules.settings.screens.components

import androidx.compose.runtime.Composable

/**
 * Sample content for RequestCode with a fixed code and no-op callbacks.
 */
internal val RequestCodeLambda: @Composable () -> Unit = {
    RequestCode(
        code = 1234,
        errorValidatingCode = "Error",
        validateResponse = { },
        goBack = { },
    )
}
