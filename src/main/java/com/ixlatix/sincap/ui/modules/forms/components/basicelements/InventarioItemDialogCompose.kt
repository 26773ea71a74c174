/*
 * Shows a dialog titled with the item's product description for editing its quantity. The edited
 * value lives in local state seeded from the item's cantidad. The value is sent to updateCantidad
 * when the keyboard Done action fires or Aceptar is pressed, and Cancelar only calls dismiss.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview

import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.ui.components.AdvancedBaseDialogContainer
import com.ixlatix.sincap.ui.components.AdvancedNumberInput
import com.ixlatix.sincap.ui.components.ContainedAdvanceButton
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.utils.BigDecimalUtils

@Composable
fun InventarioItemDialogCompose(
    inventarioItem: InventarioItem,
    updateCantidad: (Int) -> Unit,
    dismiss: () -> Unit
) {
    // remember has no key, so if this composable stays in place while a different item is passed
    // in, the field keeps the earlier value.
    val cantidadState = remember { mutableStateOf(BigDecimalUtils.create(inventarioItem.cantidad, 0)) }
    AdvancedBaseDialogContainer(inventarioItem.descripcionProducto) {
        Column {
            // Neither Done nor Aceptar calls dismiss, so closing the dialog after confirming is
            // left to the caller's updateCantidad.
            AdvancedNumberInput(
                "Cantidad",
                cantidadState.value,
                0,
                BigDecimalUtils.create(0, 0),
                maxValue = BigDecimalUtils.create(999999, 0),
                onValueChange = { cantidadState.value = it },
                null,
                ImeAction.Done,
                onDone = {
                    updateCantidad(cantidadState.value.toInt())
                }
            )
            // With weights 5, 1 and 5, each button gets 5/11 of the row width and the gap gets
            // 1/11.
            Row(Modifier.fillMaxWidth()) {
                Surface(modifier = Modifier.weight(5f)) {
                    ContainedAdvanceButton(Modifier.fillMaxWidth(), "Cancelar") { dismiss() }
                }
                Spacer(Modifier.weight(1f))
                Surface(modifier = Modifier.weight(5f)) {
                    ContainedAdvanceButton(Modifier.fillMaxWidth(), "Aceptar") {
                        // This repeats the Done action, so both ways of confirming report the same
                        // converted value.
                        updateCantidad(cantidadState.value.toInt())
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun InventarioItemDialogComposePreview() {
    // The callbacks are no-ops, so the preview only renders the layout for a sample item with
    // cantidad 12.
    SincapTheme {
        InventarioItemDialogCompose(
            InventarioItem(1, 1, null, 0, 0, 0, 0, 12, "decripcion producto"),
            {},
            {}
        )
    }
}
