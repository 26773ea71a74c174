package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.runtime.Composable
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException

object ComposableSingletonsInternetSettingsScreenKt {
  /**
   * Shows the internet screen with no dialog open, no connection result and nothing running. It
   * uses a sample error carrying response code 413. Every callback here is empty.
   */
  val lambda1: @Composable (() -> Unit) = {
        InternetSettingsScreenCompose(
            showChangeUrlDialog = false, conexionExitosa = false, working = false, errorException = HttpWithErrorCodeException(
                httpCode = 413,
                errorCode = 6001,
                serverErrorCode = 4001,
                classification = "ServerError",
                message = "Error de acceso",
                requestId = "1233",
                "",
                "",
                "Some operation",
                0L,
                0L,
                0,
            ),
            errorUpdateUrl = "",
            {},
            {},
            {},
            {},
            "http://api.sample.example/someSubApp",
            {},
        )
    }
}
