package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.runtime.Composable
import com.ixlatix.sincap.viewmodels.settings.valueobjects.SystemSettingsValueObject

object ComposableSingletonsSystemSettingsScreenKt {
  /**
   * Shows system settings with sample login and token values, back disabled and an empty listener.
   */
  val lambda1: @Composable (() -> Unit) = {
        SystemSettingsCompose(
            SystemSettingsValueObject(userLogin = "someUlr"),
            canBack = false,
            purchaseToken = "Some ID",
            changeCanBackListener = {}
        )
    }
}
