/*
 * Displays a date next to a button that opens a picker dialog and reports the chosen date. The
 * caller owns the date, and this composable only reads fecha. showDialog is local state: the
 * button sets it, and both dialog callbacks clear it first, so the dialog leaves composition on
 * either confirm or cancel.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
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
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * Shows fecha (with its day of the week when viewDayOfWeek) and, when editable, a button that
 * opens AdvancedDatePickerDialog; a confirmed date goes to onDateChange.
 */
@Composable
fun AdvancedDatePicker(
    fecha: LocalDate,
    title: String,
    onDateChange: (LocalDate) -> Unit,
    editable: Boolean = true,
    viewDayOfWeek: Boolean = false,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
) {
    // It is held with remember rather than rememberSaveable, so an open dialog closes on a
    // configuration change.
    var showDialog by remember { mutableStateOf(false) }
    // Gives the Spanish weekday name with its first letter capitalised, so a Monday turns "lunes"
    // into "Lunes". It is computed even when viewDayOfWeek is false.
    val dayOfWeek = fecha.dayOfWeek.getDisplayName(TextStyle.FULL, Locale("es"))
        .replaceFirstChar { it.uppercase() }
    // The same text also becomes the dialog subtitle.
    val text = if (viewDayOfWeek) "$dayOfWeek ${LocalDateUtils.formatDate(fecha)}" else LocalDateUtils.formatDate(fecha)

    Row(verticalAlignment = Alignment.CenterVertically) {
        // An empty title hides both the label and its spacer.
        if (title.isNotEmpty()) {
            TitleMedium(title)
            Spacer(Modifier.width(8.dp))
        }
        BodyLarge(text)
        IconButton(onClick = { showDialog = true }, enabled = editable) {
            Icon(Icons.Filled.DateRange, contentDescription = "Cambiar fecha")
        }
    }

    if (showDialog) {
        // minDate and maxDate pass through unchecked. Confirm closes the dialog before
        // onDateChange runs.
        AdvancedDatePickerDialog(
            title = title,
            subTitle = text,
            value = fecha,
            confirm = {
                showDialog = false
                onDateChange(it)
            },
            cancel = { showDialog = false },
            minDate = minDate,
            maxDate = maxDate
        )
    }
}
