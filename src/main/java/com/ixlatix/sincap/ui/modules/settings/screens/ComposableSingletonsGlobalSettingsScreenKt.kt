/*
 * Holds a composable that shows the global settings list built from the sample items, with a back
 * action that does nothing.
 */
package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.runtime.Composable

object ComposableSingletonsGlobalSettingsScreenKt {
  val lambda1: @Composable (() -> Unit) = { GlobalSettingsCompose(getConfigurationItemsDummy(), goBack = {}) }
}
