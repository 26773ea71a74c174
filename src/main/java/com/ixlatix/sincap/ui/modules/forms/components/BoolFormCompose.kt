/*
 * Renders a boolean form item as two radio-style options, "Verdadero" and "Falso", between a title
 * and an error line. Tapping an option sends an UpdateFormItemContainer with the chosen
 * BooleanValue through setValue. The composable keeps no state of its own, so the mark moves only
 * when the caller recomposes with an updated item. OptionCompose lays out each icon and label, and
 * RenderRadioButton picks the filled or empty drawable.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.models.BoolFormItem
import com.ixlatix.sincap.forms.models.values.BooleanValue
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer

@Composable
fun BoolFormCompose(
	boolFormItem: BoolFormItem,
	setValue: (UpdateFormItemContainer) -> Unit,
	e: Throwable?
) {
	Column {
		FormItemTitle(boolFormItem)

		AdvancedSpacer(false, 16.dp)

		// The whole option Column is the click target, so tapping the label selects the option as
		// well as tapping the icon.
		Column(Modifier.clickable {
			// A tap sends a new container even when true is already selected.
			setValue(UpdateFormItemContainer(BooleanValue(true), true, false))
		}) {
			// Compares with true, so a null value leaves this option unchecked.
			OptionCompose("Verdadero", boolFormItem.value == true)
		}

		AdvancedSpacer(false, 16.dp)

		Column(Modifier.clickable {
			setValue(UpdateFormItemContainer(BooleanValue(false), true, false))
		}) {
			// Checked whenever the value is not true (false, or null while hidden), so exactly one
			// option always shows as selected.
			// An unanswered item has no look of its own.
			OptionCompose("Falso", boolFormItem.value != true)
		}

		ErrorThrowable(e, true)
	}
}

@Composable
private fun OptionCompose(text: String, checked: Boolean) {
	// The icon and label are centred vertically in one Row with a 4 dp gap between them.
	Row(verticalAlignment = Alignment.CenterVertically) {
		RenderRadioButton(checked)
		Spacer(modifier = Modifier.width(4.dp))
		BodyLarge(text)
	}
}

@Composable
private fun RenderRadioButton(checked: Boolean) {
	// Both painters are resolved on every composition, only one is shown
	val checkedPainter = painterResource(id = R.drawable.ic_radio_button_checked)
	val uncheckedPainter = painterResource(id = R.drawable.ic_radio_button_unchecked)

	// Both branches use the primary tint, so the two states differ only in drawable and content
	// description.
	when (checked) {
		true ->
			Icon(
				painter = checkedPainter,
				contentDescription = "Checked",
				tint = MaterialTheme.colorScheme.primary
			)

		false ->
			Icon(
				painter = uncheckedPainter,
				contentDescription = "Unchecked",
				tint = MaterialTheme.colorScheme.primary
			)
	}
}

// region  Previews

@Preview
@Composable
fun BoolFormComposeComposePreview() {
	val item = FormSchemeHelperDummy.createBoolScheme().toModel() as BoolFormItem
	// The result is evaluated and set before rendering, so the preview shows an item that already
	// has a value.
	item.setExpressionResult(
		item.generateEvaluationResultToUse(LogSource.fakeLogSource),
		LogSource.fakeLogSource
	)

	// A no-op setValue and a null error mean that taps change nothing in the preview.
	BoolFormCompose(item, {}, null)
}

// endregion
