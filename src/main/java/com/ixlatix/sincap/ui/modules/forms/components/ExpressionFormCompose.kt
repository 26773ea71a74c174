/*
 * Renders an expression form item as its title above a read-only, full-width text field showing
 * the item's current value as text, followed by the error area for the throwable passed in. The
 * caller owns the item and error; this composable only reads them and never writes back. The
 * preview builds a dummy expression scheme, stores a result with default value 123 on it, and
 * renders it inside the app theme.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.ExpressionFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.javascript.dtos.EvaluateResult
import com.ixlatix.sincap.services.javascript.dtos.Results
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedTextInput
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.theme.SincapTheme

import kotlin.collections.emptyList

@Composable
fun ExpressionFormCompose(expressionFormItem: ExpressionFormItem, e: Throwable?) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){

        FormItemTitle(
            formItem = expressionFormItem
        )

        Row(
            modifier = Modifier
                .padding(0.dp, 0.dp, 0.dp, 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Keying by uniqueId makes Compose drop the text input's remembered state when a
            // different item takes this slot, so one item's text is never shown for another.
            key(expressionFormItem.uniqueId) {

                // The value is converted with toString, so a number such as 123 appears as the
                // text "123".
                AdvancedTextInput(
                    currentValue = expressionFormItem.value.toString(),
                    label = "",
                    // The evaluated value is read-only, so edits are ignored
                    updateValue = { },
                    maxLength = 500,
                    readOnly = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        ErrorThrowable(e, true)
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ExpressionFormComposePreview() {

    // The cast throws ClassCastException if the dummy scheme's model is not an ExpressionFormItem.
    val form = FormSchemeHelperDummy.createExpressionScheme().toModel() as ExpressionFormItem

    val logSource = LogSource.fakeLogSource

    // The result is stored before composition so that the first frame already shows 123 rather
    // than an empty value.
    form.setExpressionResult(
        evaluateResult = EvaluateResult(
            errors = emptyList(),
            results = Results.createInstanceNoJavascriptEvaluation(
                isVisible = true,
                logSource = logSource,
                expressionDefaultValue = 123
            )
        ),
        logSource = logSource
    )

    SincapTheme {

        ExpressionFormCompose(
            expressionFormItem = form,
            e = null
        )
    }
}
