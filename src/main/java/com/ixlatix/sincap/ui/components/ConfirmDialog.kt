/*
 * Shows a modal dialog with a title, a divider line, body text, optional extra content and up to
 * two buttons, and reports the user's choice through one Boolean callback. Dismissing the dialog
 * and pressing the cancel button both report false, and pressing the confirm button reports true.
 * The dialog never hides itself, so the caller has to stop composing it from inside the callback.
 * A preview renders it inside the app theme.
 */
package com.ixlatix.sincap.ui.components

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.TitleLarge
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * If both show flags are false, dismissing the dialog is the only way to reach the callback, and
 * that always reports false.
 */
@Composable
fun ConfirmDialog(
    title: String,
    subTitle: String,
    confirmText: String = "Si",
    cancelText: String = "No",
    showConfirmButton: Boolean = true,
    showCancelButton: Boolean = true,
    additionalContent: (@Composable () -> Unit)? = null,
    callback: (Boolean) -> Unit,
) {
    // Turning off the platform default width lets the content span the whole window, so the
    // Column's fillMaxSize and its 10dp side padding decide the card's width.
    Dialog(
        onDismissRequest = { callback(false) },
        DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The Column fills the dialog window and centres its one child, the card, both vertically
        // and horizontally.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 10.dp, end = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 50dp bottom padding is part of the centred element, so the visible card sits
            // 25dp above the vertical centre.
            Card(
                modifier = Modifier.padding(bottom = 50.dp)
            ) {
                // The background is applied before the padding, so the 20dp inset lies inside the
                // coloured area.
                Box(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.background)
                        .fillMaxWidth()
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        TitleLarge(title)
                        Spacer(Modifier.fillMaxWidth().height(5.dp))
                        // This 1dp spacer filled with the outline colour draws the divider under
                        // the title.
                        Spacer(
                            Modifier.fillMaxWidth()
                                .height(1.dp)
                                .background(MaterialTheme.colorScheme.outline)
                        )
                        Spacer(Modifier.fillMaxWidth().height(5.dp))
                        BodyLarge(subTitle)
                        Spacer(Modifier.fillMaxWidth().height(5.dp))
                        // The trailing spacer is added only when extra content is given, so the
                        // gap above the buttons stays a single 5dp.
                        additionalContent?.also {
                            it()
                            Spacer(Modifier.fillMaxWidth().height(5.dp))
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (showCancelButton) {
                                // With both buttons shown, the weights 5, 1 and 5 give each button
                                // 5/11 of the row and the gap 1/11. With only the cancel button
                                // shown, it gets 5/6 of the row. With only the confirm button
                                // shown, it fills the whole row.
                                Surface(Modifier.weight(5f)) {
                                    // Loading is fixed to false, so each button always shows its
                                    // own text.
                                    OutlinedAdvanceButton(
                                        modifier = Modifier.fillMaxWidth(),
                                        text = cancelText,
                                        loadingText = cancelText,
                                        isLoading = false
                                    ) {
                                        callback(false)
                                    }
                                }
                                Spacer(Modifier.weight(1f))
                            }
                            if (showConfirmButton) {
                                Surface(Modifier.weight(5f)) {
                                    ContainedAdvanceButton(
                                        modifier = Modifier.fillMaxWidth(),
                                        text = confirmText,
                                        workingText = confirmText,
                                        loading = false
                                    ) {
                                        callback(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The callback is empty here, so taps and dismissals in the preview have no effect.
 */
@Preview
@Composable
fun ConfirmDialogPreview() {
    SincapTheme {
        ConfirmDialog(
            title = "Sincroniza tu cuenta",
            subTitle = """
                ¡Mantén tus registros de tabaco a salvo!
                Sincroniza tus datos ahora para evitar perderlos si cambias de dispositivo o realizas un borrado de datos.
            """.trimIndent(),
            confirmText = "Iniciar sesión",
            cancelText = "Ahora no"
        ) {}
    }
}
