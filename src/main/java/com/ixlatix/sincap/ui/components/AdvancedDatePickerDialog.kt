/*
 * Shows a Material 3 date picker inside a full-window dialog and reports the chosen day as a
 * LocalDate. Days pass into and out of the picker as epoch milliseconds of midnight UTC. The
 * value, minDate and maxDate parameters are converted on the way in, and the selection is
 * converted back with the same offset, so the local time zone never shifts the day. The
 * SelectableDates object closes over the bound values and limits both the day cells and the year
 * list. Dismissing the dialog and pressing the cancel button both call cancel, while only the
 * confirm button calls confirm.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.localdate.LocalDateUtils
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedDatePickerDialog(
    title: String,
    subTitle: String,
    value: LocalDate,
    confirm: (date: LocalDate) -> Unit,
    cancel: () -> Unit,
    confirmText: String = "Ok",
    cancelText: String = "Cancelar",
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
) {

    // A null bound means no limit on that side. Both bounds use the same UTC midnight as the
    // picker's day values, so comparisons work by whole day.
    val minDateMillis = minDate?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
    val maxDateMillis = maxDate?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()

    val datePickerState =
        rememberDatePickerState(
            initialSelectedDateMillis = value.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),

            selectableDates = object : SelectableDates {

                // Bounds are inclusive because the picker passes each day's UTC midnight. The
                // maxDate day itself equals maxDateMillis and passes, while the day after is
                // 86,400,000 ms larger and is rejected.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                    if (minDateMillis != null && utcTimeMillis < minDateMillis) return false
                    if (maxDateMillis != null && utcTimeMillis > maxDateMillis) return false
                    return true
                }

                // This filters only the year list. A missing bound widens the range to the full
                // Int span, so with no minDate every year up to the year of maxDate is offered.
                override fun isSelectableYear(year: Int): Boolean {
                    val safeMinDate = minDate?.year ?: Int.MIN_VALUE
                    val safeMaxDate = maxDate?.year ?: Int.MAX_VALUE
                    return year in safeMinDate..safeMaxDate
                }
            }
        )


    // Turning off the platform default width lets the Column below fill the whole window and
    // center the card.
    Dialog(
        onDismissRequest = cancel,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(0.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Card(modifier = Modifier.padding(bottom = 0.dp)) {
                DatePicker(state = datePickerState)
                Row(modifier = Modifier.fillMaxWidth()) {
                    Box(modifier = Modifier.weight(1f)) {
                        OutlinedAdvanceButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = cancelText,
                            loadingText = cancelText,
                            isLoading = false,
                            onClick = { cancel() }
                        )
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        ContainedAdvanceButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = confirmText,
                            workingText = confirmText,
                            loading = false,
                            onClick = {
                                val millis = datePickerState.selectedDateMillis
                                if (millis != null) {
                                    // Reading the millis back in UTC mirrors the conversion of
                                    // value, so the returned day matches the selected cell.
                                    val date = Instant.ofEpochMilli(millis)
                                        .atZone(ZoneOffset.UTC)
                                        .toLocalDate()
                                    confirm(date)
                                } else {
                                    // No selection: fall back to today
                                    confirm(LocalDateUtils.now())
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun AdvancedDatePickerDialogPreview() {
    // The preview passes only the required arguments, so no date limits apply and the default
    // button labels show.
    SincapTheme {
        AdvancedDatePickerDialog(
            title = "Title",
            subTitle = "Subtitle",
            value = LocalDate.now(),
            confirm = {},
            cancel = {}
        )
    }
}
