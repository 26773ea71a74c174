/*
 * Renders one numeric form item as a title above a number input and passes each edit back to the
 * caller. The item's scheme supplies the decimal count, the item's evaluated minimum and maximum
 * bound the field, and the error passed in is shown by the field itself.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.forms.formsscheme.NumberScheme
import com.ixlatix.sincap.forms.models.NumberFormItem
import com.ixlatix.sincap.forms.models.values.NumberValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.AdvancedNumberFieldWithCache
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

@Composable
fun NumberFormCompose(
    numberFormItem: NumberFormItem,
    currentUpdateId: String,
    setValue: (value: UpdateFormItemContainer) -> Unit,
    e: Throwable?
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        FormItemTitle(numberFormItem)
        // Keyed by the update id so the cached field state resets on each new update
        key(currentUpdateId) {
            // The cast throws if the item's scheme is not a NumberScheme, so this composable must
            // only be used for number items.
            val numberScheme = numberFormItem.formScheme as NumberScheme

            AdvancedNumberFieldWithCache(
                caption = "",
                value = numberFormItem.value,
                decimals = numberScheme.decimals,
                minValue = numberFormItem.getMinValueEvaluated()!!,
                maxValue = numberFormItem.getMaxValueEvaluated()!!,
                onValueChange = { value ->
                    setValue(
                        UpdateFormItemContainer(
                            formValue = NumberValue(value), saveState = true,
                            isLiveControl = false
                        )
                    )
                },
                throwable = e
            )
        }
    }
}

@Preview
@Composable
fun NumberFormComposePreview() {
    NumberFormCompose(
        (FormSchemeHelperDummy.createNumberScheme().toModel() as NumberFormItem).apply {
            // The sample item gets an evaluation result before it is rendered, since the field
            // reads the evaluated bounds and asserts them non-null.
            setExpressionResult(
                generateEvaluationResultToUse(
                    LogSource.fakeLogSource
                ), LogSource.fakeLogSource
            )
        }, "123", {}, null
    )
}
