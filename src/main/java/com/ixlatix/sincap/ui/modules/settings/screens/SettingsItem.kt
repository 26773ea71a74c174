package com.ixlatix.sincap.ui.modules.settings.screens

/**
 * A settings entry with a code, a description and the action to run.
 */
class SettingsItem(
    val code: String,
    val description: String,
    val callback: () -> Unit
)
