/*
 * Shows the server connection settings, but only after the user answers an access code request;
 * once unlocked it shows the current server URL with buttons to test the connection and change the
 * URL. InternetSettingsScreen collects the view model's flows as Compose state and keeps only the
 * change-URL dialog's visibility itself. It passes everything into the stateless
 * InternetSettingsScreenCompose, which draws from its parameters and sends user actions back
 * through lambdas. The URL dialog closes only when setNewBaseUrl returns true.
 */
package com.ixlatix.sincap.ui.modules.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.SimpleWorkingDialog
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.modules.settings.screens.components.ChangeServerUrlDialog
import com.ixlatix.sincap.ui.modules.settings.screens.components.RequestCode
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.viewmodels.settings.InternetSettingsViewModel

@Composable
fun InternetSettingsScreen(
    internetSettingsViewModel: InternetSettingsViewModel
) {
    // Local UI state kept with remember, not rememberSaveable, so it is not restored after a
    // configuration change and the dialog comes back closed.
    var changeServerDialog by remember { mutableStateOf(false) }

    // Each collectAsState subscribes to a view-model flow and recomposes this screen whenever that
    // flow emits a new value.
    val conexionExitosa by internetSettingsViewModel.conexionExitosa.collectAsState()
    val errorUpdateUrl by internetSettingsViewModel.errorMessageChangeUrl.collectAsState()
    val serverUrl by internetSettingsViewModel.baseUrlServer.collectAsState()
    val working by internetSettingsViewModel.working.collectAsState()
    val error by internetSettingsViewModel.error.collectAsState()
    val allowViewAndChange by internetSettingsViewModel.allowViewAndChange.collectAsState()
    val errorRequestCode by internetSettingsViewModel.errorRequestCode.collectAsState()

    // The settings stay hidden until a valid response code for the request has been entered
    if (!allowViewAndChange){
        // This call runs during composition and is not remembered, so it runs again each time this
        // branch recomposes; the same local value goes both to RequestCode and to
        // validateResponseCode, so the response is checked against the code on screen.
        val codeRequest = internetSettingsViewModel.generateAccessCodeRequest()

        RequestCode(
            code = codeRequest,
            errorValidatingCode = errorRequestCode,
            validateResponse = { code ->
                internetSettingsViewModel.validateResponseCode(codeRequest, code)
            },
            goBack = {
                internetSettingsViewModel.goBack()
            }
        )
    } else{
        // Both branches call goBack, but only this one calls resetCode first; the code-request
        // branch calls goBack alone.
        InternetSettingsScreenCompose(
            showChangeUrlDialog = changeServerDialog,
            conexionExitosa = conexionExitosa,
            working = working,
            errorException = error,
            errorUpdateUrl = errorUpdateUrl,
            onChangeUrlClick = {
                changeServerDialog = true
            },
            onApplyChangeUrl = { newUrl ->
                val success = internetSettingsViewModel.setNewBaseUrl(newUrl)
                if (success) {
                    // On failure the dialog stays open, so the user can read errorUpdateUrl and
                    // try again.
                    changeServerDialog = false
                }
            },
            closeChangeUrlDialog = {
                changeServerDialog = false
            },
            testConnection = {
                internetSettingsViewModel.testConnection()
            },
            serverUrl = serverUrl,
            goBack = {
                internetSettingsViewModel.resetCode()
                internetSettingsViewModel.goBack()
            }
        )
    }
}

/**
 * Stateless content: every value arrives as a parameter and every action leaves through a lambda,
 * so the preview can draw it without a view model.
 */
@Composable
fun InternetSettingsScreenCompose(
    showChangeUrlDialog: Boolean,
    conexionExitosa: Boolean,
    working: Boolean,
    errorException: Throwable?,
    errorUpdateUrl: String,
    onChangeUrlClick: () -> Unit,
    onApplyChangeUrl: (String) -> Unit,
    closeChangeUrlDialog: () -> Unit,
    testConnection: () -> Unit,
    serverUrl: String,
    goBack: () -> Unit
) {
    AdvancedScaffold(
        title = stringResource(R.string.serversettings_titulo),
        showBack = true,
        onBack = { goBack() },
        content = {
            Column(modifier = Modifier
                .padding(vertical = 5.dp, horizontal = 10.dp)) {

                BodyLarge(text = stringResource(id = R.string.serversettings_servidor))
                BodyLarge(text = serverUrl)

                ContainedAdvanceButton(
                    text = stringResource(R.string.serversettings_test_conexion),
                    onClick = { testConnection() }
                )

                // The success text and the error below are checked on their own, so if both values
                // are set, both are shown.
                if (conexionExitosa) {
                    BodyLarge(
                        text = stringResource(id = R.string.serversettings_conexion_exitosa)
                    )
                }

                if (errorException != null) {
                    ErrorThrowable(error = errorException)
                }

                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp))

                ContainedAdvanceButton(
                    text = stringResource(id = R.string.serversettings_cambiar_conexion),
                    onClick = { onChangeUrlClick() }
                )

            }
        }
    )

    // Drawn after the scaffold as a sibling, so it appears on top of the settings content.
    if (showChangeUrlDialog){
        ChangeServerUrlDialog(
            title = stringResource(R.string.serversettings_cambiar_conexion_titulo),
            subTitle = stringResource(R.string.serversettings_url),
            errorUpdateUrl = errorUpdateUrl,
            originalUrl = serverUrl,
            callback = { accept, newUrl ->
                if (accept){
                    // Accepting does not close the dialog here; the caller closes it only after
                    // the URL is saved.
                    onApplyChangeUrl(newUrl)
                } else {
                    // Rejecting closes the dialog without changing the URL.
                    closeChangeUrlDialog()
                }
            }
        )
    }

    // Drawn last, so while working is true the progress dialog appears on top of the URL dialog as
    // well.
    if (working){
        SimpleWorkingDialog(
            title = stringResource(R.string.serversettings_testing_conexion_titulo),
            subTitle = stringResource(R.string.serversettings_testing_conexion_subtitulo)
        )
    }
}

/**
 * Preview with fixed sample values and empty lambdas; the connection is never tested and no dialog
 * is open.
 */
@Preview
@Composable
fun InternetSettingsScreenComposePreview() {
    SincapTheme {
        InternetSettingsScreenCompose(
            showChangeUrlDialog = false,
            conexionExitosa = false,
            working = false,
            errorException = null,
            errorUpdateUrl = "",
            onChangeUrlClick = {},
            onApplyChangeUrl = {},
            closeChangeUrlDialog = { },
            testConnection = {},
            serverUrl = "api.server.example",
            goBack = {}
        )
    }
}
