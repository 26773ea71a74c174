/*
 * Shows a numeric request code and collects a typed response code, which it hands to a
 * caller-supplied validator. Local state holds the typed text and a flag for an empty submission.
 * The keyboard Done action and the validate button run the same check, so an empty field raises
 * the flag instead of calling validateResponse. Validation failures come back from the caller
 * through errorValidatingCode, and back navigation is delegated to goBack.
 */
package com.ixlatix.sincap.ui.modules.settings.screens.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedScaffold
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.ErrorLabel
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * code is shown as plain decimal text, and an empty errorValidatingCode means no validation error
 * label is shown.
 */
@Composable
fun RequestCode(
    code: Int,
    errorValidatingCode: String,
    validateResponse: (String) -> Unit,
    goBack: () -> Unit
) {
    // Covers only the empty-submit case and changes only on a submit, not while typing, so the
    // label stays visible until the next Done or button press.
    var error by remember { mutableStateOf(false) }
    // Starts empty, so a submit before any typing raises the error flag.
    var responseCode by remember { mutableStateOf("") }

    AdvancedScaffold(
        title = stringResource(id = R.string.serversettings_titulo),
        showBack = true,
        onBack = { goBack() }
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            BodyLarge(text = stringResource(id = R.string.serversettings_request_code))
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
            )
            TitleLarge(text = code.toString(), fontWeight = FontWeight.Bold)
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
            )
            BodyLarge(text = stringResource(id = R.string.serversettings_response_code))
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
            )
            // This field is limited to 10 characters through maxLength; its onDone logic
            // duplicates the button's onClick, so any change to the submit rule must be made in
            // both places.
            AdvancedTextInput(
                currentValue = responseCode,
                label = stringResource(id = R.string.serversettings_response_code),
                maxLength = 10,
                updateValue = { responseCode = it },
                imeAction = ImeAction.Done,
                onDone = {
                    if (responseCode.isNotEmpty()) {
                        // Clears a stale empty-input label before handing the non-empty text to
                        // the caller.
                        error = false
                        validateResponse(responseCode)
                    } else error = true
                },
                modifier = Modifier.fillMaxWidth()
            )
            // This label and the one below are independent, so both can appear together, as in the
            // preview after an empty submit.
            if (error) {
                ErrorLabel(
                    text = stringResource(id = R.string.serversettings_empty_response)
                )
            }
            if (errorValidatingCode.isNotEmpty()) {
                ErrorLabel(
                    text = errorValidatingCode
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Weights 6 and 5 give the button 5/11 of the row width, pushed to the right edge.
                Spacer(Modifier.weight(6f))
                Surface(
                    modifier = Modifier.weight(5f)
                ) {
                    // loading is fixed at false, so this screen never puts the button into its
                    // loading state.
                    ContainedAdvanceButton(
                        text = stringResource(R.string.shared_validar),
                        workingText = stringResource(id = R.string.shared_validando),
                        loading = false,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (responseCode.isNotEmpty()) {
                                error = false
                                validateResponse(responseCode)
                            } else error = true
                        }
                    )
                }
            }
        }
    }
}

/**
 * Passes "ERROR" so the preview renders the caller-supplied validation label.
 */
@Preview(showBackground = true, showSystemUi = true, device = "id:pixel_4a")
@Composable
fun RequestCodePreview() {
    SincapTheme {
        RequestCode(
            code = 1234,
            errorValidatingCode = "ERROR",
            validateResponse = {},
            goBack = {}
        )
    }
}
