/*
 * Builds the global settings screen, which is a scaffold with a back arrow over a lazy list where
 * each item's description is a clickable title followed by a thin divider. GlobalSettingsScreen
 * wires in real navigation: it builds two items whose callbacks ask the navigation service to open
 * the internet or the system settings, and its back action asks for the previous state. Each of
 * these calls gets a new log source named after this screen. GlobalSettingsCompose only renders
 * the list it is given, so the preview and the sample list reuse it with empty callbacks.
 */
package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.R
import com.ixlatix.sincap.services.log.logsource.ILogSourceFactory
import com.ixlatix.sincap.services.navigation.INavigationService
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun GlobalSettingsScreen(
    navigationService: INavigationService,
    logSourceFactory: ILogSourceFactory,
) {
    GlobalSettingsCompose(
        settings = getSettingsItems(
            navigationService = navigationService,
            logSourceFactory = logSourceFactory
        )
    ) {
        // The log source is created inside the lambda, so a new one is made on each back press
        // rather than once per composition.
        navigationService.goBackState(
            logSourceFactory.createLogSource("GlobalSettingsScreen")
        )
    }
}

@Composable
internal fun GlobalSettingsCompose(
    settings: List<SettingsItem>,
    goBack: () -> Unit,
) {
    // The back arrow is shown and routed to goBack.
    AdvancedScaffold(
        title = stringResource(R.string.settings_titulo),
        showBack = true,
        onBack = {
            goBack()
        },
    ) {
        LazyColumn(
            modifier = Modifier
                .padding(top = 10.dp)
        ) {
            // Each setting becomes one lazy item that holds both its title and its divider, so an
            // empty list renders no rows at all.
            for (ci in settings) {
                item {
                    // The click handler is remembered with the item as its key, so it is rebuilt
                    // only when that item changes, and it calls that item's callback.
                    TitleLarge(
                        text = ci.description,
                        modifier = Modifier
                            .padding(15.dp)
                            .fillMaxWidth()
                            .clickable(
                                onClick = remember(ci) {
                                    { ci.callback() }
                                },
                            ),
                    )
                    // This 2 dp bar, filled with the theme's outlineVariant colour, separates one
                    // row from the next.
                    Spacer(
                        modifier = Modifier
                            .height(2.dp)
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.outlineVariant)
                            .padding(top = 5.dp, bottom = 5.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun getSettingsItems(
    navigationService: INavigationService,
    logSourceFactory: ILogSourceFactory,
): List<SettingsItem> {
    // The descriptions are read with stringResource, which is why this builder has to be
    // composable. The ids 001 and 004 are stored in the items, but nothing in this file reads
    // them.
    val list = listOf(
        SettingsItem(
            id = "001",
            description = stringResource(R.string.settings_conexion_servidor),
            callback = {
                navigationService.navigateToInternetSettings(
                    logSourceFactory.createLogSource("GlobalSettingsScreen")
                )
            },
        ),
        SettingsItem(
            id = "004",
            description = stringResource(R.string.settings_system),
            callback = {
                navigationService.navigateToSystem(
                    logSourceFactory.createLogSource("GlobalSettingsScreen")
                )
            }
        ),
    )
    return list
}

@Preview(showBackground = true)
@Composable
fun GlobalSettingsScreenPreview() {
    SincapTheme {
        GlobalSettingsCompose(getConfigurationItemsDummy()) {

        }
    }
}

/**
 * Returns three items with literal text and empty callbacks, used by the preview here and by the
 * singleton composable.
 */
internal fun getConfigurationItemsDummy(): List<SettingsItem> {
    return listOf(
        SettingsItem(
            id = "001",
            description = "Conexión Internet",
            callback = {

            },
        ),
        SettingsItem(
            id = "002",
            description = "Respaldo",
            callback = {

            },
        ),
        SettingsItem(
            id = "003",
            description = "Impresora",
            callback = {

            },
        ),
    )
}
