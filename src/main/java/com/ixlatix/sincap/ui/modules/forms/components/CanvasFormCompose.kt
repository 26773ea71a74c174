/*
 * Renders a signature-capture form item as a column: title, a button that opens a signature
 * dialog, the current signature image when one exists, then any error passed in. Dialog visibility
 * is local remembered state. A finished signature is wrapped in CanvasAdaptedValue inside
 * UpdateFormItemContainer and handed to setValue.
 */
package com.ixlatix.sincap.ui.modules.forms.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.ui.components.AdvanceButton
import com.ixlatix.sincap.ui.components.ErrorThrowable
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.FormItemTitle
import com.ixlatix.sincap.ui.modules.forms.components.basicelements.SignatureDialogCompose
import com.ixlatix.sincap.ui.modules.forms.valueobjects.UpdateFormItemContainer
import com.ixlatix.sincap.viewmodels.forms.adapters.canvasformitem.CanvasAdaptedValue
import com.ixlatix.sincap.viewmodels.forms.adapters.canvasformitem.CanvasFormItemAdapter

@Composable
fun CanvasFormCompose(
    canvasFormItem: CanvasFormItemAdapter,
    setValue: (UpdateFormItemContainer) -> Unit,
    e: Throwable?
) {
    // remember keeps this flag across recompositions, so the dialog stays open while the caller
    // redraws.
    var showDialog by remember { mutableStateOf(false) }
    Column {
        FormItemTitle(canvasFormItem)
        Row { AdvanceButton(modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth(), "Capturar firma", onClick = { showDialog = true }) }
        // The image is read from canvasFormItem.value, not from the dialog's result, so it appears
        // only once the caller passes back an updated item; null draws nothing.
        canvasFormItem.value?.let { imageBitmap ->
            Image(
                imageBitmap.asImageBitmap(), contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.0F)
                    .padding(10.dp)
            )
        }
        ErrorThrowable(e, true)
        // Both the dismiss and signed paths clear the flag, so either one closes the dialog.
        if (showDialog)
            SignatureDialogCompose(onDismissRequest = { showDialog = false },
                onSigned = { signature ->
                    setValue(UpdateFormItemContainer(CanvasAdaptedValue(signature), true, false))
                    showDialog = false
                })
    }
}
