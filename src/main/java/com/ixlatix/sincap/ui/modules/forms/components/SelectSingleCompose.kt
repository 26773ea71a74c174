/*
 * Shows a select form item as a single-choice list: a lazily built column with one row per data
 * source entry, each row a radio icon and a label. SelectSingleCompose reads the item's data
 * source and its current single selection. It marks a row selected when the row's llave matches
 * the selection's llave. A tap on a row reports that row's item upward through setValue.
 * OptionCompose lays out the clickable row, and RenderRadioButton draws the checked or unchecked
 * icon with a spoken description.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.models.SelectItemHolder
import com.ixlatix.sincap.forms.models.values.SelectOperationEnum
import com.ixlatix.sincap.forms.models.values.SelectValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

@Composable
fun SelectSingleCompose(
    selectFormItem: SelectFormItem,
    setValue: (UpdateFormItemContainer) -> Unit,
) {
    val dataSource: List<SelectItem> = selectFormItem.dataSource
    // The selection counts only when the value is a SelectItemHolder.Single; a null value or any
    // other holder gives null, so no row shows as selected.
    val selectedModel: SelectItem? = (selectFormItem.value as? SelectItemHolder.Single)?.item
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // With a null key, rows are keyed by position, so a row's remembered state follows its
        // index rather than its item.
        items(
            count = dataSource.size,
            key = null,
        ) { index ->
            val item: SelectItem = dataSource[index]

            OptionCompose(
                text = item.etiqueta,
                selected = selectedModel != null && item.llave == selectedModel.llave,
            ) {
                // Every tap sends an Add of the tapped item with saveState true, even a tap on the
                // row already selected; this component never sends a value that clears the
                // selection.
                setValue(
                    UpdateFormItemContainer(
                        formValue = SelectValue(item, SelectOperationEnum.Add),
                        saveState = true,
                        isLiveControl = false,
                    )
                )
            }
        }
    }
}

@Composable
private fun OptionCompose(
    text: String,
    selected: Boolean,
    selectOption: () -> Unit,
) {


    // The clickable sits on the full-width Row, so a tap on the icon, the gap or the label all run
    // selectOption.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = selectOption),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RenderRadioButton(
            selected = selected,
            text = text,
        )

        // The 32dp height also gives the row a minimum height of 32dp, even when the label is
        // shorter.
        Spacer(
            modifier = Modifier
                .height(32.dp)
                .width(4.dp)
        )

        BodyMedium(
            text = text,
        )
    }
}

@Composable
private fun RenderRadioButton(
    selected: Boolean,
    text: String,
) {
    // Both painters are loaded on every composition, though only one is drawn.
    val iconSelected = painterResource(id = R.drawable.ic_radio_button_checked)
    val iconNotSelected = painterResource(id = R.drawable.ic_radio_button_unchecked)
    val modeDescription: String
    if (selected) {
        // The description joins the label with the state, so a row labelled Dos is announced as
        // "Dos selected".
        modeDescription = "$text selected"
        Icon(
            painter = iconSelected,
            contentDescription = modeDescription,
            tint = MaterialTheme.colorScheme.primary
        )
    } else {
        modeDescription = "$text not selected"
        Icon(
            painter = iconNotSelected,
            contentDescription = modeDescription,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

@Composable
@Preview
fun SelectSingleComposePreview() {
    SelectSingleCompose(
        selectFormItem = FormSchemeHelperDummy
            .createSelectScheme()
            .toModel()
            .run { this as SelectFormItem }
            .apply {
                // The preview gives the item three entries as its data source through
                // setExpressionResult; setValue does nothing here, so taps never change the shown
                // selection.
                setExpressionResult(
                    evaluateResult = EvaluateResult(
                        emptyList(),
                        results = this.generateEvaluationResultToUse(LogSource.fakeLogSource).results,
                        selectDataSource = listOf(
                            SelectItem(
                                etiqueta = "Uno",
                                llave = "1",
                                llavePadre = "1",
                            ),
                            SelectItem(
                                etiqueta = "Dos",
                                llave = "2",
                                llavePadre = "2",
                            ),
                            SelectItem(
                                etiqueta = "Tres",
                                llave = "3",
                                llavePadre = "3",
                            ),
                        ),
                    ),
                    logSource = LogSource.fakeLogSource,
                )
            },
        setValue = {},
    )
}
