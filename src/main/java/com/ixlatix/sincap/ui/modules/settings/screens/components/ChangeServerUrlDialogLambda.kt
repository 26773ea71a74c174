package com.ixlatix.sincap.ui.modules.settings.screens.components

import androidx.compose.runtime.Composable

// Sample content for the server URL dialog; the button texts keep their defaults
internal val ChangeServerUrlDialogLambda: @Composable () -> Unit = {
    ChangeServerUrlDialog(
        title = "Cambiar ruta del servidor",
        subTitle = "Ruta:",
        errorUpdateUrl = "Some error",
        originalUrl = "http://api.sample.example/someSubApp",
        callback = { _, _ -> },
    )
}
