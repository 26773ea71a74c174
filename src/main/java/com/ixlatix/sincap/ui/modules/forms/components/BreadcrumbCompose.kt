/*
 * Shows the question's breadcrumbs as one line of label text, cut off with an ellipsis when the
 * text is too long.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.ui.components.texts.LabelMedium

@Composable
fun BreadcrumbCompose(
	currentQuestion: IFormItem
) {
	LabelMedium(
		text = currentQuestion.breadcrumbs,
		overflow = TextOverflow.Ellipsis,
		maxLines = 1
	)
}
