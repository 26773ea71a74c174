/*
 * Shows a dialog listing pending form items: an empty list shows a single message, and otherwise
 * each row hands its item to navigateTo when tapped. The dialog's cancel and the bottom button
 * both call close, so the caller decides how dismissal works. The preview supplies dummy data.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.forms.models.IFormItem
import com.ixlatix.sincap.forms.utils.FormSchemeDummyBuilder
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.BaseDialogCompose
import com.ixlatix.sincap.ui.components.OutlinedAdvanceButton
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun PendingDialog(
    pendingFormItems: List<IFormItem>,
    close: () -> Unit,
    navigateTo: (formItem: IFormItem) -> Unit
) {
    BaseDialogCompose(title = "Preguntas Pendientes", cancel = close) {
        if (pendingFormItems.isEmpty()) {
            TitleMedium(text = "No hay preguntas pendientes")
        } else {
            // The height is capped at 300dp, so a long pending list scrolls inside the dialog and
            // the close button below stays reachable.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 300.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by uniqueId, so ids must be distinct, because Compose throws on a
                // duplicate key. Each item is read again by index from the same list, which gives
                // the same object as the ignored lambda parameter.
                itemsIndexed(
                    items = pendingFormItems,
                    key = { _, formItem -> formItem.uniqueId }) { index, _ ->
                    pendingFormItems[index].let {
                        // Tapping an entry jumps to the pending item
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { navigateTo(it) }
                        ) {
                            // A row shows only the item's id as its label.
                            TitleMedium(text = it.uniqueId.toString())
                        }
                    }
                }
            }
        }
        // The spacer separates the list or the empty message from the button row, with its divider
        // turned off.
        AdvancedSpacer(
            divider = false,
            dividerHeight = 5.dp
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Surface(modifier = Modifier.weight(5f)) {
                OutlinedAdvanceButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Cerrar",
                    loadingText = "Cerrando",
                    isLoading = false
                ) {
                    close()
                }
            }
        }
    }
}

@Preview(name = "Pending Dialog")
@Composable
fun PendingDialogPreview() {
    val builder = FormSchemeDummyBuilder()
    builder.addStringItem("FormItem1")
        .addStringItem("FormItem2")
        .addStringItem("FormItem3")
        .addStringItem("FormItem4")
    // Only the model's first child is passed, and firstChild!! throws if the built model has no
    // child.
    val model = builder.build().toModel("123")

    SincapTheme {
        PendingDialog(
            listOf(model.firstChild!!),
            {},
            {}
        )
    }
}
