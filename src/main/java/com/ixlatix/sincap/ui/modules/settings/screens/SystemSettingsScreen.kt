/*
 * Shows a read-only system settings screen. SystemSettingsScreen asks the view model to load
 * settings, collects its settings, loading-flag and device-id flows as Compose state, and passes
 * their plain values to the stateless SystemSettingsCompose for rendering. SystemSettingsCompose
 * lists the device id, version and server URL only once settings is non-null, and shows a working
 * dialog while loading is true.
 */
package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.SimpleWorkingDialog
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.viewmodels.settings.SystemSettingsViewModel
import com.ixlatix.sincap.viewmodels.settings.valueobjects.SystemSettingsValueObject

@Composable
fun SystemSettingsScreen(
    systemSettingsViewModel : SystemSettingsViewModel,
) {

    // Nothing in this file changes isEffect, so the LaunchedEffect key stays false and loadSetting
    // runs once when the screen enters composition, not on every recomposition.
    val isEffect = remember {
        mutableStateOf(false)
    }
    LaunchedEffect(key1 = isEffect.value){
        systemSettingsViewModel.loadSetting()
    }
    // Each collectAsState recomposes the screen whenever its flow emits a new value.
    val settings = systemSettingsViewModel.settingsStateFlow.collectAsState()
    val isLoading = systemSettingsViewModel.isLoadingSettings.collectAsState()
    val idDevice = systemSettingsViewModel.idDevice.collectAsState()

    SystemSettingsCompose(
        goBack = { systemSettingsViewModel.goBack() },
        settings = settings.value,
        isLoading = isLoading.value,
        idDevice = idDevice.value
    )
}

@Composable
fun SystemSettingsCompose(
    settings: SystemSettingsValueObject?,
    isLoading: Boolean,
    idDevice: String,
    goBack: () -> Unit
) {
    AdvancedScaffold(
        title = "Sistema",
        showBack = true,
        onBack = { goBack() },
    ) {
            Column(
                Modifier.padding(start = 5.dp, end = 5.dp),
                Arrangement.Top,
                Alignment.Start
            ) {
                // While settings is null the column stays empty, even if idDevice already holds a
                // value.
                if (settings!=null) {
                    SettingItemCompose(label = "Id Dispositivo : $idDevice")
                    SettingItemCompose(label = "Versión : ${settings.version}")
                    SettingItemCompose(label = "UrlServer : ${settings.urlServer}")
                }
            }
            // The dialog is composed alongside the column, so any rows already shown stay composed
            // while loading.
            if (isLoading) {
                SimpleWorkingDialog(title = "Cargando", subTitle = "Por favor espere")
            }

    }
}

@Composable
private fun SettingItemCompose(label: String) {
    // Every label gets the same spacer before and after it, so two adjacent rows are separated by
    // two spacers.
    AdvancedSpacer(divider = false, dividerHeight = 10.dp)
    TitleMedium(label)
    AdvancedSpacer(divider = false, dividerHeight = 10.dp)
}

@Preview
@Composable
fun SystemSettingsScreenPreview() {
    SincapTheme {
    }
}
