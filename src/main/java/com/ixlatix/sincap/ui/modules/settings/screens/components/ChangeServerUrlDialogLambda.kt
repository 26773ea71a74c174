package com.ixlatix.sincap.ui.modules.settings.screens.components

import androidx.compose.runtime.Composable

// Sample content for the server URL dialog; padding parameters keep their defaults
internal val ChangeServerUrlDialogLambda: @Composable () -> Unit = {
    ChangeServerUrlDialog(
        title = "Cambiar ruta del servidor",
        editFieldLabel = "Ruta:",
        errorMessage = "Some error",
        currentServerUrl = "http://api.sample.example/someSubApp",
        onServerUrlChanged = { _, _ -> },
    )
}
