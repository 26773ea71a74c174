package com.ixlatix.sincap.ui.modules.settings.screens

/**
 * A settings entry with an id, a description and the action to run.
 */
class SettingsItem(
    val id: String,
    val description: String,
    val callback: () -> Unit
)
