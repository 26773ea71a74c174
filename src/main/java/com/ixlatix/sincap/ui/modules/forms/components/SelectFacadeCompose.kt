/*
 * Renders a select form item by showing its title, then handing off to a multi-select or
 * single-select composable according to the item's scheme, then showing any error below the
 * choice. Both variants receive the same setValue callback, so their value updates go straight to
 * the caller. The preview fills a sample item with three fixed options.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.forms.formsscheme.SelectItem
import com.ixlatix.sincap.forms.formsscheme.SelectScheme
import com.ixlatix.sincap.forms.models.SelectFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

@Composable
fun SelectFacadeCompose(
    selectFormItem: SelectFormItem,
    setValue: (value: UpdateFormItemContainer) -> Unit,
    e: Throwable?
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        FormItemTitle(selectFormItem)
        // The cast throws if the item's scheme is not a SelectScheme, so this must only be used
        // for select items.
        val selectScheme = selectFormItem.formScheme as SelectScheme
        if (selectScheme.allowMultiSelection) {
            SelectMultipleCompose(selectFormItem, setValue)
        } else {
            SelectSingleCompose(selectFormItem, setValue)
        }
        // The error is shown here, beneath whichever variant was chosen, rather than being passed
        // into the input.
        ErrorThrowable(e, true)
    }
}

@Preview
@Composable
fun SelectFacadeComposePreview() {
    val selectFormItem = (FormSchemeHelperDummy.createSelectScheme().toModel() as SelectFormItem)
        .apply {
            val evaluateResult = generateEvaluationResultToUse(LogSource.fakeLogSource)
            val optionResults = listOf(
                SelectItem("1", "1", "Uno"),
                SelectItem("2", "2", "Dos"),
                SelectItem("3", "3", "Tres")
            )
            // Keeps the generated results but swaps in the three fixed options as the data source
            // and an empty error list.
            val newEvalResult = EvaluateResult(
                results = evaluateResult.results,
                selectDataSource = optionResults,
                errors = listOf()
            )
            setExpressionResult(newEvalResult, LogSource.fakeLogSource)
        }


    SelectFacadeCompose(
        selectFormItem, {
        }, null
    )
}
