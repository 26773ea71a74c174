/*
 * Builds the login screen in two layers: a stateful entry point that holds the typed user name and
 * password and reads state flows from the authentication and server-settings view models, and a
 * stateless layout that receives those values plus callbacks. Values flow down as plain arguments,
 * edits flow back through the change lambdas, and login and settings navigation go back to the
 * view model through closures. A non-null working value locks both inputs and puts the button into
 * its loading state, and a non-null error wrapper shows its exception under the button. A preview
 * renders the stateless layout with empty values.
 */
package com.ixlatix.sincap.ui.modules.authentication.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedPasswordInput
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodySmall
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.viewmodels.authentication.IAuthenticationViewModel
import com.ixlatix.sincap.viewmodels.common.ErrorWrapper
import com.ixlatix.sincap.viewmodels.common.WorkingValueObject
import com.ixlatix.sincap.viewmodels.settings.InternetSettingsViewModel

@Composable
fun AuthenticationScreen(
    authenticationViewModel: IAuthenticationViewModel,
    internetSettingsViewModel: InternetSettingsViewModel
) {
    // The field text is kept in remember state, so it survives recomposition but is lost when the
    // screen leaves the composition; the view model only receives it when validateUser is called.
    var userName by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // collectAsState recomposes the screen on every emission, so a change to working, the error
    // wrapper or the base URL is reflected immediately.
    val working = authenticationViewModel.working.collectAsState().value
    val wrapper = authenticationViewModel.errorWrapperStateFlow.collectAsState().value
    val baseUrl = internetSettingsViewModel.baseUrlServer.collectAsState().value
    // Arguments are positional, so their order must match the parameter list of
    // AuthenticationCompose; the login lambda reads the delegated properties when it runs, so it
    // always sends the latest typed values.
    AuthenticationCompose(
        userName,
        { userName = it },
        working,
        password, { password = it },
        { authenticationViewModel.validateUser(userName, password) },
        { authenticationViewModel.navigateToSettings() },
        wrapper, baseUrl
    )
}

/**
 * Holds no state of its own, so the preview can drive it with fixed values and callers decide what
 * each callback does.
 */
@Composable
fun AuthenticationCompose(
    userName: String,
    userNameChange: (String) -> Unit,
    working: WorkingValueObject?,
    password: String,
    passwordChange: (String) -> Unit,
    onValidateUser: () -> Unit,
    navigateToSettings: () -> Unit,
    wrapper: ErrorWrapper?,
    baseUrl: String
) {
    // Can be null when no software keyboard controller is available, which is why onGo uses a safe
    // call.
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Logo and settings icon share one fixed-height box; the icon is aligned to the top end so
        // it sits over the right side of the full-width logo.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = stringResource(id = R.string.autenticacion_logo),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp)
            )
            Icon(
                painter = painterResource(id = R.drawable.ic_settings_24),
                contentDescription = stringResource(id = R.string.autenticacion_settings_icons),
                modifier = Modifier
                    .size(30.dp)
                    .align(Alignment.TopEnd)
                    .clickable { navigateToSettings() },
                tint = MaterialTheme.colorScheme.primary
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // weight(1f) gives this column whatever height the header and footer leave, and its own
        // vertical scroll keeps the footer pinned at the bottom while the form scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(top = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Spacer(modifier = Modifier.height(8.dp))

            // Enabled only while working is null, so the user name cannot be edited during
            // validation.
            AdvancedTextInput(
                currentValue = userName,
                label = stringResource(id = R.string.autenticacion_usuario),
                updateValue = { userNameChange(it) },
                maxLength = 100,
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Next,
                enabled = (working == null),
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The keyboard's Go action runs the same validation as the button and then hides the
            // keyboard.
            AdvancedPasswordInput(
                currentValue = password,
                label = stringResource(id = R.string.autenticacion_contrasena),
                updateValue = { passwordChange(it) },
                maxLength = 100,
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Go,
                onGo = {
                    onValidateUser()
                    keyboardController?.hide()
                },
                enabled = (working == null),
            )

            Spacer(modifier = Modifier.height(8.dp))

            // loading follows the same working check that disables the inputs, so the form and the
            // button switch state together.
            ContainedAdvanceButton(
                text = stringResource(R.string.autenticacion_entrar),
                workingText = stringResource(R.string.autenticacion_validando_usuario),
                loading = working != null,
                onClick = { onValidateUser() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                icon = R.drawable.ic_login_20px
            )
            // Shown only when the wrapper is non-null, and only its exception is passed on for
            // display.
            wrapper?.let { errorWrapper ->
                Spacer(modifier = Modifier.height(16.dp))
                ErrorThrowable(errorWrapper.exception)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The app name is joined with a version line built from a fixed literal formatted into
            // the version string resource.
            BodySmall(stringResource(R.string.app_name) + " " + stringResource(
                R.string.autenticacion_version,
                "26.01.27.1152"
            ))

            // Shows the base URL currently held by the settings view model, so the user can see
            // which server is configured.
            BodySmall(
                stringResource(
                    R.string.autenticacion_server,
                    baseUrl
                )
            )

        }

    }
}

/**
 * Passing null for working and wrapper shows enabled inputs, an idle button and no error block.
 */
@Preview(showBackground = true)
@Composable
fun AuthenticationScreenPreview() {
    SincapTheme {
        AuthenticationCompose(
            "",
            {},
            null,
            "",
            {},
            {},
            {},
            null,
            "URL/servidor/de/preuba"
        )
    }
}
