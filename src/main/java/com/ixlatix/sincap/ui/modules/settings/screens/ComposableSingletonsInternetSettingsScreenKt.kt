package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.runtime.Composable
import com.ixlatix.sincap.services.httpservices.exceptions.HttpWithErrorCodeException

object ComposableSingletonsInternetSettingsScreenKt {
  /**
   * Shows the internet screen offline, without back navigation and with the selector collapsed. It
   * uses a sample error carrying response code 413. Every callback here is empty.
   */
  val lambda1: @Composable (() -> Unit) = {
        InternetSettingsScreenCompose(
            internetUp = false, canBack = false, expandedSelector = false, internetHttpException = HttpWithErrorCodeException(
                responseCode = 413,
                errorId = 6001,
                devErrorCode = 4001,
                shortError = "ServerError",
                shortDescription = "Error de acceso",
                commentary = "1233",
                "",
                "",
                "Some operation",
                0L,
                0L,
                0,
            ),
            internetMessage = "",
            {},
            {},
            {},
            {},
            "http://api.sample.example/someSubApp",
            {},
        )
    }
}
