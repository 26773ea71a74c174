package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.runtime.Composable
import com.ixlatix.sincap.viewmodels.settings.valueobjects.SystemSettingsValueObject

object ComposableSingletonsSystemSettingsScreenKt {
  /**
   * Shows system settings with a sample server URL and device id, not loading, and an empty back.
   */
  val lambda1: @Composable (() -> Unit) = {
        SystemSettingsCompose(
            SystemSettingsValueObject(urlServer = "someUlr"),
            isLoading = false,
            idDevice = "Some ID",
            goBack = {}
        )
    }
}
