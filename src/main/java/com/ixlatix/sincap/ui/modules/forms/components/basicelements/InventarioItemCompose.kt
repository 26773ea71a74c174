/*
 * Shows one InventarioItem as a tappable block: its description, then a row of five column labels
 * over a row of five matching quantities, then a spacer. Tapping the block sets a local flag that
 * opens InventarioItemDialogCompose. Confirming a quantity in the dialog closes it and passes the
 * value to the caller's updateCantidad, while dismissing only closes it. The preview renders a
 * sample item inside SincapTheme.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.forms.models.InventarioItem
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.LabelSmall
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun InventarioItemCompose(
    item: InventarioItem,
    updateCantidad: (Int) -> Unit,
) {
    // Dialog visibility is held only in this composition; remember keeps it across recompositions,
    // and it starts false again if the item leaves the composition.
    var showDialog by remember { mutableStateOf(false) }

    // The whole column is the tap target, so tapping the description or either row opens the
    // dialog.
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(start = 0.dp, top = 4.dp, end = 10.dp, bottom = 4.dp)
        .clickable { showDialog = true }) {
        
        // Long descriptions are cut off with an ellipsis after two lines.
        BodyMedium(
            text = item.descripcionProducto,
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp, 0.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )

        // Each label has weight 1f, so the width splits into five equal right-aligned cells; the
        // value row below uses the same weights, which keeps each number under its label.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            LabelSmall(
                "Existente",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                "Transito",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                "CEDi",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                "Ordenes",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                "Cantidad",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            LabelSmall(
                item.cantidadExistente.toString(),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                item.cantidadTransito.toString(),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                item.cantidadCentroDistribucion.toString(),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            LabelSmall(
                item.cantidadOrdenes.toString(),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
            // This cell reads item.cantidad straight from the parameter, so it changes only when
            // the caller recomposes with an updated item.
            LabelSmall(
                item.cantidad.toString(),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Right,
            )
        }

    }

    // The spacer is a sibling of the Column, so it lies outside the column's padding and clickable
    // area.
    AdvancedSpacer(true, 0.7.dp)

    // Both callbacks clear the flag, and only the confirm path calls updateCantidad, so dismissing
    // never reports a quantity.
    if (showDialog) {
        InventarioItemDialogCompose(
            inventarioItem = item,
            updateCantidad = {
                showDialog = false
                updateCantidad(it)
            },
            dismiss = { showDialog = false }
        )
    }
}

@Preview
@Composable
fun InventarioItemComposePreview() {
    val item = InventarioItem(
        1,
        1,
        "123",
        1,
        10,
        2,
        3,
        4,
        "Producto 1",
    )
    SincapTheme {
        // The empty trailing lambda is the updateCantidad callback, so confirming in the preview
        // only closes the dialog.
        InventarioItemCompose(
            item = item
        ) {

        }
    }
}
