/*
 * Renders one entry of a planogram grid as a lazily built vertical list of rows, each drawn by
 * PlanogramaNivelRowCompose. The click and long-click callbacks are passed down to every row, so
 * the caller receives an Espacio when a cell is tapped and a PlanogramaItem when one is
 * long-pressed.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.forms.models.preciosespacios.Espacio
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaGrid
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaItem
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun PlanogramaGridCompose(
    planograma: PlanogramaGrid,
    index: Int,
    onCellClick: (Espacio) -> Unit,
    onCellLongClick: (PlanogramaItem) -> Unit
) {
    // Only the entry at index is shown, so index must be a valid position in puertas.
    val puerta = planograma.puertas[index]
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each element of puerta.items becomes one row, composed only when it scrolls into view.
        items(
            items = puerta.items) { fila ->
            PlanogramaNivelRowCompose(
                fila,
                { onCellClick(it) },
                { onCellLongClick(it) }
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PlanogramaGridComposePreview() {
    SincapTheme {
    }
}
