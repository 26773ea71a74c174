/*
 * Renders one time-entry form item as a title, a time picker, an error display and hint labels
 * below. The item's scheme picks the mode: when it says to use the current time, the picker is
 * disabled and a fixed notice replaces the bound hints. Picked times leave only through setValue,
 * wrapped as a TimeValue in an UpdateFormItemContainer, so the caller holds the state and
 * recomposes with the updated item.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.formsscheme.TimeScheme
import com.ixlatix.sincap.forms.models.TimeFormItem
import com.ixlatix.sincap.forms.models.values.TimeValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.ui.components.AdvancedTimePicker
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.utils.localtime.LocalTimeUtils

@Composable
internal fun TimeFormCompose(
    timeFormItem: TimeFormItem,
    setValue: (UpdateFormItemContainer) -> Unit,
    errorThrowable: Throwable?,
) {
    Column {
        com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle(timeFormItem)
        // The cast throws ClassCastException if the item carries any other scheme type, so this
        // composable only fits items whose scheme is a TimeScheme.
        val formScheme = timeFormItem.formScheme as TimeScheme
        Row(
            modifier = Modifier.padding(bottom = 10.dp)
        ) {
            // When the scheme uses the current time, the picker is disabled but still shows the
            // item's value.
            AdvancedTimePicker(
                time = timeFormItem.getValueAndSetDefaultIfNeedIt(),
                label = "",
                onTimeChange = { setValue(UpdateFormItemContainer(TimeValue(it), true, false)) },
                isEnable = formScheme.useCurrentTime.not(),
            )
        }

        com.ixlatix.sincap.ui.components.ErrorThrowable(errorThrowable, true)

        if (formScheme.useCurrentTime) {
            LabelMedium(
                "Se usa la hora del sistema, no es editable, favor de continuar",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            val minTime = timeFormItem.minTime
            val maxTime = timeFormItem.maxTime
            // Bounds are compared only when both exist. For example, min 18:00 and max 08:00 gives
            // a single warning that lists both values and says the limits will not be validated.
            if (minTime != null && maxTime != null && minTime.isAfter(maxTime)) {
                LabelMedium(
                    "Los límites son incorrectos," +
                            " no se validarán los límites Min: ${LocalTimeUtils.formatTime(minTime)} Max: ${LocalTimeUtils.formatTime(maxTime)}"
                )
            } else {
                // With only one bound set, only that one is shown; with none, no hint appears.
                minTime?.let { LabelMedium("Valor mínimo ${LocalTimeUtils.formatTime(it)}") }
                maxTime?.let { LabelMedium("Valor máximo ${LocalTimeUtils.formatTime(it)}") }
            }
        }
    }
}

@Preview
@Composable
internal fun TimeFormComposePreview() {
    // The result of toModel is cast, so the dummy scheme must produce a TimeFormItem.
    val formScheme: TimeScheme = FormSchemeHelperDummy.createTimeScheme()
    val formModel = formScheme.toModel() as TimeFormItem
    TimeFormCompose(
        timeFormItem = formModel,
        setValue = {},
        errorThrowable = null,
    )
}
