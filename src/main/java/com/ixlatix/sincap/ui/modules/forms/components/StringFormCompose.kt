/*
 * Renders one string form field as a column: the item's title, a length-limited text input, any
 * error, then hint labels for the regex pattern and the evaluated minimum and maximum lengths.
 * Edits are not stored here but sent out through setValue, so the caller owns the value and feeds
 * it back through stringFormItem.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.formsscheme.StringScheme
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.StringFormItem
import com.ixlatix.sincap.forms.models.values.StringValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.LabelMedium
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.AdvanceTextInputWithCache
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun StringFormCompose(stringFormItem: StringFormItem, currentUpdateId: String,
                      setValue: (value: UpdateFormItemContainer) -> Unit, e: Throwable?) {

    val focusManager = LocalFocusManager.current

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        FormItemTitle(formItem = stringFormItem as IFormItem)
        Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

            // Keying on currentUpdateId makes Compose drop and rebuild the input, with its
            // remembered state, whenever the id changes; while the id stays the same, the cached
            // text survives recomposition.
            key(currentUpdateId) {
                // maxLengthEvaluated must already be set, as the preview does with
                // setExpressionResult, or the !! throws; each edit goes up wrapped as a
                // StringValue.
                AdvanceTextInputWithCache(
                    value = stringFormItem.value,
                    label = "",
                    onValueChange = { setValue(UpdateFormItemContainer(StringValue(it), true, false)) },
                    maxLength = stringFormItem.maxLengthEvaluated!!,
                    modifier = Modifier.fillMaxWidth(),
                    onDone = { focusManager.clearFocus() }
                )
            }

        }

        ErrorThrowable(e, true)

        //Alerts
        val scheme = stringFormItem.formScheme as StringScheme

        // The cast just above throws if the item's scheme is not a StringScheme; the pattern hint
        // appears only when the scheme enables it.
        if (scheme.usePattern) {
            LabelMedium(text = "RegExp ${scheme.pattern}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        LabelMedium(text = "Longitud mínima ${stringFormItem.minLengthEvaluated}", color = MaterialTheme.colorScheme.onSurfaceVariant)

        LabelMedium(text = "Longitud máxima ${stringFormItem.maxLengthEvaluated}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

}

@Composable
@Preview
fun StringFormComposePreview() {

    // Evaluates the dummy item's expressions with the fake log source before rendering, so the
    // evaluated lengths are filled in.
    val item = FormSchemeHelperDummy.createStringScheme().toModel() as StringFormItem
    val fakeLogSource: ILogSource = LogSource.fakeLogSource
    item.setExpressionResult(item.generateEvaluationResultToUse(LogSource.fakeLogSource), fakeLogSource)

    SincapTheme {
        // A fixed update id, a no-op setter and no error give a static render.
        StringFormCompose(item, "123", {}, null)
    }
}
