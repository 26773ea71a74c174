/*
 * Renders a multi-select form field as a scrollable list of checkbox rows, one per entry in the
 * item's data source. Whether a row is checked comes from matching its key against the keys held
 * in the current Multiple value. Tapping a row sends an Add or Remove SelectValue to the caller's
 * setValue. The composable keeps no state of its own, so the caller must update selectFormItem for
 * the change to show. A preview builds a dummy multi-select item, injects three options through
 * setExpressionResult and renders it.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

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
fun SelectMultipleCompose(
    selectFormItem: SelectFormItem,
    setValue: (UpdateFormItemContainer) -> Unit,
) {

    val dataSource = selectFormItem.dataSource
    val currentValue = selectFormItem.value
    // A value that is null or not a Multiple holder gives an empty list, so every row shows
    // unchecked.
    val items = (currentValue as? SelectItemHolder.Multiple)?.items ?: emptyList()

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Rows are built by index over the data source, so the list shows exactly dataSource.size
        // rows.
        items(
            count = dataSource.size,
        ) { index ->

            val item = dataSource[index]
            // An option is checked when its key is among the selected items
            val contained = items.any { it.llave == item.llave }
            val label = item.etiqueta

            // The operation follows the checked state read at composition. For example, with
            // selected keys ["2"], tapping "Dos" sends Remove and tapping "Uno" sends Add.
            CheckboxOptionItem(
                text = label,
                checked = contained,
                onToggle = {

                    val selectOperationEnum =
                        if (contained) SelectOperationEnum.Remove else SelectOperationEnum.Add

                    val newValue = SelectValue(item, selectOperationEnum)

                    setValue(
                        UpdateFormItemContainer(
                            newValue,
                            true,
                            false
                        )
                    )
                }
            )
        }
    }
}

@Composable
private fun CheckboxOptionItem(
    text: String,
    checked: Boolean,
    onToggle: () -> Unit,
) {
    // Both the row click and the checkbox change call onToggle. The checkbox's new-value argument
    // is ignored, so the direction depends only on the checked flag passed in.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                onToggle()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = {
                onToggle()
            },
            modifier = Modifier
                .height(32.dp)
                .padding(0.dp),
        )

        // A small fixed gap keeps the label from touching the checkbox.
        Spacer(modifier = Modifier.width(4.dp))

        BodyMedium(
            text = text,
        )
    }
}


@Preview
@Composable
fun SelectMultipleComposePreview() {

    val dummyFormData =
        FormSchemeHelperDummy.createSelectScheme(
            allowMultiSelection = true
        ).toModel() as SelectFormItem

    val evResult = dummyFormData.generateEvaluationResultToUse(LogSource.fakeLogSource)

    // Only the select data source is replaced with three options. The evaluation results computed
    // just above are passed through unchanged.
    dummyFormData.setExpressionResult(
        EvaluateResult(
            errors = emptyList(),
            results = evResult.results,
            selectDataSource = listOf(
                SelectItem(
                    llave = "1",
                    llavePadre = "1",
                    etiqueta = "Uno",
                ),
                SelectItem(
                    llave = "2",
                    llavePadre = "2",
                    etiqueta = "Dos",
                ),
                SelectItem(
                    llave = "3",
                    llavePadre = "3",
                    etiqueta = "Tres",
                ),
            )
        ),
        LogSource.fakeLogSource
    )

    // setValue does nothing here, so toggling a row in the preview never changes which boxes are
    // checked.
    SelectMultipleCompose(
        selectFormItem = dummyFormData,
        setValue = {}
    )
}
