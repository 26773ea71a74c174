/*
 * Shows a full-screen overlay with a card where the user edits a server URL, then confirms or
 * cancels. The typed text lives in local Compose state seeded from originalUrl. Confirming, by the
 * keyboard Done action or the confirm button, sends (true, url) to callback when the text is
 * non-empty; otherwise it raises a local error flag that shows a validation label. Cancelling
 * sends (false, ""). The caller supplies errorUpdateUrl separately, and it is displayed whenever
 * it is non-empty.
 */
package com.ixlatix.sincap.ui.modules.settings.screens.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.components.OutlinedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.BodySmall
import com.ixlatix.sincap.ui.components.texts.ErrorLabel
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.overlay

/**
 * In callback, the Boolean separates confirm from cancel, and the String carries the edited URL on
 * confirm or an empty string on cancel. confirmText and cancelText fall back to string resources
 * read during composition.
 */
@Composable
fun ChangeServerUrlDialog(
    title: String,
    subTitle: String,
    confirmText: String = stringResource(id = R.string.shared_si),
    cancelText: String = stringResource(id = R.string.shared_no),
    errorUpdateUrl: String,
    originalUrl: String,
    callback: (Boolean, String) -> Unit
) {
    // remember has no key, so originalUrl only seeds the field on first composition. If the caller
    // later passes a different originalUrl while the dialog stays composed, the text the user sees
    // is not replaced.
    var newUrl by remember { mutableStateOf(originalUrl) }
    // Nothing in this function sets the flag back to false. Once raised, the validation label
    // stays until the dialog leaves composition, even if the user types again.
    var error by remember { mutableStateOf(false) }

    // The overlay colour covers the whole screen behind the card, and the card is anchored near
    // the top rather than centred.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .background(color = overlay),
        color = overlay
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = 10.dp, end = 10.dp, top = 0.dp, bottom = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Card(
                modifier = Modifier
                    .padding(top = 100.dp)
            ) {
                Box(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.background)
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        TitleLarge(text = title)
                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(5.dp))
                        // A 1dp spacer filled with the outline colour serves as a divider between
                        // the title and the subtitle.
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(MaterialTheme.colorScheme.outline)
                        )
                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(5.dp))
                        BodyLarge(subTitle)
                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(5.dp))
                        AdvancedTextInput(
                            currentValue = newUrl,
                            label = stringResource(R.string.serversettings_url),
                            updateValue = {
                                newUrl = it
                            },
                            500,
                            modifier = Modifier.fillMaxWidth(),
                            onDone = {
                                if (newUrl.isNotEmpty()) {
                                    // The only check is non-emptiness, so input such as " " (a
                                    // single space) passes and is handed to the caller unchanged.
                                    callback(true, newUrl)
                                } else {
                                    // Blocks confirmation on empty text and shows the label
                                    // instead of calling back.
                                    error = true
                                }
                            },
                            imeAction = ImeAction.Done
                        )
                        // This is local validation and is independent of the caller-supplied
                        // message below, so both can appear at once.
                        if(error) {
                            ErrorLabel(text = stringResource(R.string.serversettings_invalid_url))
                        }
                        // minLines and maxLines are both 3, so the message always reserves three
                        // lines of height. A longer message is cut off with an ellipsis after the
                        // third line.
                        if(errorUpdateUrl.isNotEmpty()) {
                            BodySmall(
                                errorUpdateUrl,
                                color = MaterialTheme.colorScheme.error,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                                minLines = 3)
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The weights 5, 1 and 5 split the row into eleven parts: each button
                            // gets 5/11 of the width and the gap gets 1/11.
                            Surface(
                                modifier = Modifier.weight(5f)
                            ) {
                                OutlinedAdvanceButton(
                                    modifier = Modifier.fillMaxWidth(),
                                    text = cancelText,
                                    loadingText = cancelText,
                                    isLoading = false,
                                    onClick = { callback(false, "") }
                                )
                            }
                            // The spacer takes a weight rather than a fixed width, so the gap
                            // scales with the dialog width.
                            Spacer(modifier = Modifier.weight(1f))
                            Surface(
                                modifier = Modifier.weight(5f)
                            ) {
                                // Whichever button is pressed, the text-field action and this
                                // button share the same empty check, so both confirm paths behave
                                // identically.
                                ContainedAdvanceButton(
                                    modifier = Modifier.fillMaxWidth(),
                                    text = confirmText,
                                    workingText = confirmText,
                                    loading = false,
                                    onClick = {
                                        if (newUrl.isNotEmpty()) {
                                            // Sends the current edited value, which may still
                                            // equal originalUrl if the user changed nothing.
                                            callback(true, newUrl)
                                        } else {
                                            error = true
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}

/**
 * The preview annotations render this function across several screen sizes and font scales.
 */
@Composable
@PreviewScreenSizes
@PreviewFontScale
fun ChangeServerUrlDialogPreview() {
    // The dialog's colours come from MaterialTheme, so previews need to run inside SincapTheme.
    SincapTheme {
    }
}
