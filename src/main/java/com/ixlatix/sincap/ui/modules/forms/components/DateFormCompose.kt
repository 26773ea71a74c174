/*
 * Renders one date field of a form as a title, a date picker, any error, and a hint below. The
 * picker shows the item's stored date, or today's date when none is stored. Each date the user
 * picks is wrapped in a DateValue inside an UpdateFormItemContainer with saveState true and passed
 * to setValue. When the scheme's useCurrentDate flag is set, the picker is locked and a fixed
 * notice takes the place of the min and max hints.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.formsscheme.DateScheme
import com.ixlatix.sincap.forms.models.DateFormItem
import com.ixlatix.sincap.forms.models.values.DateValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.ui.components.AdvancedDatePicker
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.utils.localdate.LocalDateUtils

@Composable
fun DateFormCompose(
    dateFormItem: DateFormItem,
    setValue: (container: UpdateFormItemContainer) -> Unit,
    error: Throwable?
) {
    // Keyed by item so its state moves with it when the form list changes
    key(dateFormItem.uniqueId) {
        // UI.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            FormItemTitle(dateFormItem)
            // VARIABLE
            val formScheme = dateFormItem.formScheme as DateScheme
            Row(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 10.dp
                ), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                // Today's date is only used for display here and is never sent through setValue,
                // so the item's value stays null until the user picks a date.
                val date = dateFormItem.value ?: LocalDateUtils.now()
                // For example, useCurrentDate true gives editable false, so the user cannot change
                // the displayed date.
                val isDateEditable = !formScheme.useCurrentDate
                AdvancedDatePicker(
                    date,
                    "",
                    onDateChange = {
                        val localDateValue = DateValue(it)
                        setValue(
                            UpdateFormItemContainer(
                                formValue = localDateValue, saveState = true, isLiveControl = false
                            )
                        )
                    },
                    editable = isDateEditable,
                    minDate = dateFormItem.minDate,
                    maxDate = dateFormItem.maxDate
                )
            }
            // Error
            ErrorThrowable(error = error, showShare = false)
            // Label (optional)
            if (formScheme.useCurrentDate) {
                // The notice says that the system date is used, the field cannot be edited, and
                // the user should continue.
                val value = "Se usa la fecha del sistema, no es editable, favor de continuar"
                LabelMedium(value, color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // MIN Y MAX
                val minDate = dateFormItem.minDate
                val maxDate = dateFormItem.maxDate
                // Each bound gets its own label only when it is set, so with both bounds null
                // nothing is shown below the picker.
                if (minDate != null) {
                    LabelMedium("Valor mínimo ${LocalDateUtils.formatDate(minDate)}")
                }
                if (maxDate != null) {
                    LabelMedium("Valor máximo ${LocalDateUtils.formatDate(maxDate)}")
                }
            }
        }
    }
}

@PreviewLightDark
@Composable
fun DateFormComposePreview() {
    // The preview builds a dummy date scheme and converts it to a model, and its no-op setValue
    // means picked dates never change the preview.
    val formScheme = FormSchemeHelperDummy.createDateScheme()
    DateFormCompose(
        dateFormItem = formScheme.toModel() as DateFormItem,
        setValue = {},
        error = null
    )
}
