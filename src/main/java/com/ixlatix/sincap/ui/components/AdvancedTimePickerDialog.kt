/*
 * Shows a dialog that lets the user edit a time with a Material 3 TimeInput. It is seeded from a
 * LocalTime and framed by a title, a divider, a subtitle and cancel/confirm buttons. The picker
 * state lives only inside the composable and is read just once, when confirm is pressed, to build
 * the LocalTime handed to the confirm callback. Tapping outside, pressing back or pressing the
 * cancel button all go to cancel without reading the state. A preview renders the dialog inside
 * the app theme.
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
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
import java.time.LocalTime

/**
 * The opt-in is required because TimeInput and rememberTimePickerState are marked experimental in
 * Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedTimePickerDialog(
    title: String,
    subTitle: String,
    value: LocalTime,
    confirm: (LocalTime) -> Unit,
    cancel: () -> Unit,
    confirmText: String = "Ok",
    cancelText: String = "Cancelar"
) {
    // The hour and minute of value are only the starting values for a remembered state, so the
    // input keeps the user's edits across recompositions. The third argument is the 24-hour flag;
    // false gives a 12-hour display with an AM/PM choice.
    val state = rememberTimePickerState(
        value.hour,
        value.minute,
        false
    )
    // Dismissal is routed to cancel, so closing the dialog from outside behaves like the cancel
    // button. Turning off the platform default width lets the dialog span the window, leaving the
    // 3 dp side padding below as the only margin.
    Dialog(
        onDismissRequest = cancel,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 3.dp,
                    end = 3.dp,
                    bottom = 0.dp,
                    top = 0.dp
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 50 dp bottom padding shifts the card above the exact vertical centre chosen by
            // the enclosing Column.
            Card(
                modifier = Modifier.padding(bottom = 50.dp)
            ) {
                Box(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.background)
                        .fillMaxWidth()
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        TitleLarge(title)
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                        )
                        // This 1 dp spacer is filled with the outline colour, so it draws a thin
                        // divider between the title and the subtitle.
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(MaterialTheme.colorScheme.outline)

                        )
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                        )
                        BodyLarge(subTitle)
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                        )
                        TimeInput(
                            state = state,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // With weights 5, 1 and 5, each button gets 5/11 of the row width and
                            // the gap gets 1/11.
                            Surface(modifier = Modifier.weight(5f)) {
                                OutlinedAdvanceButton(Modifier.fillMaxWidth(), cancelText, cancelText, isLoading = false, onClick = { cancel() })
                            }
                            Spacer(Modifier.weight(1f))
                            Surface(modifier = Modifier.weight(5f)) {
                                // The state's hour is in the 0–23 range even in 12-hour display.
                                // For example, 9:30 PM yields LocalTime.of(21, 30).
                                ContainedAdvanceButton(Modifier.fillMaxWidth(), confirmText, confirmText, false, onClick = {
                                    confirm(LocalTime.of(state.hour, state.minute))
                                })
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun AdvancedTimePickerDialogPreview() {
    SincapTheme {
        // LocalTime.now() seeds the preview, so the time it shows depends on when it is rendered.
        AdvancedTimePickerDialog("Titulo", "Subtitulo", LocalTime.now(), confirm = {}, cancel = {})
    }
}
