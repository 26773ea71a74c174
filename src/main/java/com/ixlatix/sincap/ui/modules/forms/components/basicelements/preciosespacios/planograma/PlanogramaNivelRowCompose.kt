/*
 * Lays out one level of a planogram as a horizontal row with one cell per entry in nivel.items, in
 * list order. The row splits its width equally among the cells and gives each cell a fixed height.
 * Taps and long presses on a cell are forwarded unchanged to the caller's callbacks.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.forms.models.preciosespacios.Espacio
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.FrentesCollection
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaItem
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * A single row of cells representing one level of the planograma.
 * Items are laid out side-by-side horizontally, each with the same weight.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
fun PlanogramaNivelRowCompose(
    nivel: FrentesCollection,
    onCellClick: (Espacio) -> Unit,
    onCellLongClick: (PlanogramaItem) -> Unit
) {
    // Cells are separated by 4 dp gaps and aligned to the top of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Every cell has weight 1f, so each gets an equal share of the width left after the gaps.
        // For example, 3 cells in a 300 dp row get (300 - 2·4) / 3 ≈ 97.3 dp each. An empty item
        // list draws an empty row.
        nivel.items.forEach { item ->
            PlanogramaCellItem(
                item = item,
                modifier = Modifier
                    .weight(1f)
                    .height(47.dp),
                onClick = { onCellClick(it) },
                onLongClick = { onCellLongClick(it) }
            )
        }
    }
}

@Preview
@Composable
fun PlanogramaNivelRowComposePreview() {
    SincapTheme {

    }
}
