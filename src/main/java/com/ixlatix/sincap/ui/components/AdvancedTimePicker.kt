/*
 * Displays an optional time next to a button that opens a time picker and reports the chosen time.
 * showDialog is local remembered state: the button sets it, and both dialog callbacks clear it,
 * with confirm doing so before onTimeChange runs.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.utils.localtime.LocalTimeUtils
import java.time.LocalTime

/**
 * Shows time and, when isEnable, a button that opens AdvancedTimePickerDialog; a confirmed time
 * goes to onTimeChange. A null time shows empty and the dialog starts at the current time.
 */
@Composable
fun AdvancedTimePicker(
    time: LocalTime?,
    label: String,
    onTimeChange: (LocalTime) -> Unit,
    isEnable: Boolean = true,
) {
    var showDialog by remember { mutableStateOf(false) }
    // A null time gives an empty string, which the dialog also shows as its subtitle.
    val text = time?.let { LocalTimeUtils.formatTime(it) } ?: ""

    Row(verticalAlignment = Alignment.CenterVertically) {
        if (label.isNotEmpty()) {
            TitleMedium(label)
            Spacer(Modifier.width(8.dp))
        }
        BodyLarge(text)
        // When isEnable is false the button is disabled, so the dialog can't open and only the
        // text shows.
        IconButton(onClick = { showDialog = true }, enabled = isEnable) {
            Icon(Icons.Filled.Schedule, contentDescription = "Cambiar hora")
        }
    }

    if (showDialog) {
        // A cancel leaves onTimeChange uncalled, so a null time stays null even though the dialog
        // showed LocalTimeUtils.now().
        AdvancedTimePickerDialog(
            title = label,
            subTitle = text,
            value = time ?: LocalTimeUtils.now(),
            confirm = {
                showDialog = false
                onTimeChange(it)
            },
            cancel = { showDialog = false }
        )
    }
}
