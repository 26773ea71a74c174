/*
 * Renders a form item's header: its scheme description as a one-line title, followed by a help
 * button that opens a detail dialog for the same item. A remembered flag links the button, which
 * raises it, to the dialog, whose dismiss callback clears it. A preview function builds a dummy
 * string item and shows the title inside the app theme.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.R
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.models.StringFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeHelperDummy
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

@Suppress("unused")
@Composable
fun FormItemTitle(
    formItem: IFormItem,
) {

    // Held with remember, so it survives recomposition but resets if this title leaves the
    // composition.
    var showFormItemDetail by remember {
        mutableStateOf(false)
    }

    val helpIcon = painterResource(id = R.drawable.ic_help)

    Row(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 5.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all width left after the icon button, so a long description
        // is cut to one line instead of pushing the button out.
        TitleMedium(
            text = formItem.formScheme.description,
            modifier = Modifier.run { weight(1f) },
            maxLines = 1
        )
        IconButton(onClick = {
            showFormItemDetail = true
        }) {
            Icon(painter = helpIcon, contentDescription = "help", tint = Color.Black)
        }
        if (showFormItemDetail) { // a window showing the item detail
            // The dismiss lambda clears the flag, and the next recomposition removes the dialog.
            FormItemDetailDialog(formItem) { showFormItemDetail = false }
        }
    }
}

@Composable
fun FormItemTitlePreview() {
    val usualStringScheme = FormSchemeHelperDummy.createStringScheme()
    val usualStringItem = usualStringScheme.toModel() as StringFormItem

    val fakeLS = LogSource.fakeLogSource
    // The item's expression result is computed and stored with the fake log source before the
    // title is composed.
    usualStringItem.setExpressionResult(
        usualStringItem.generateEvaluationResultToUse(LogSource.fakeLogSource),
        fakeLS
    )

    SincapTheme {
        FormItemTitle(usualStringItem)
    }
}
