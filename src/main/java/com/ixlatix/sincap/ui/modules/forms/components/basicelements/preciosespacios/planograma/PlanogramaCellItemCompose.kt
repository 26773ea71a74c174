/*
 * Draws one cell of a planogram grid as a rounded box that shows the space's frente and nivel
 * numbers stacked. The cell's state picks its background and text colour and decides which of the
 * caller's two callbacks a touch reaches. A tap passes only the Espacio, while a long press passes
 * the whole PlanogramaItem.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

import com.ixlatix.sincap.forms.models.preciosespacios.Espacio
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.EspacioState
import com.ixlatix.sincap.forms.models.preciosespacios.planograma.PlanogramaItem
import com.ixlatix.sincap.ui.components.texts.LabelSmall
import com.ixlatix.sincap.ui.theme.SincapTheme
import com.ixlatix.sincap.ui.theme.overlay
import com.ixlatix.sincap.ui.theme.planogramItemEmpty

/**
 * Because of the experimental foundation annotation, every caller has to opt in as well.
 */
@Composable
@ExperimentalFoundationApi
fun PlanogramaCellItem(
    item: PlanogramaItem,
    modifier: Modifier = Modifier,
    onClick: (Espacio) -> Unit,
    onLongClick: (PlanogramaItem) -> Unit
) {
    // The when lists every state with no else branch, so adding a new state value stops this
    // compiling until a colour is chosen for it here.
    val planogramItemEmptyColor : Color = when(item.state){
        EspacioState.EMPTY -> planogramItemEmpty
        EspacioState.CURRENT_PRODUCT -> MaterialTheme.colorScheme.primary
        EspacioState.OTHER_PRODUCT -> overlay
    }
    // The caller's modifier comes first, so its size and placement wrap everything else. Padding
    // is applied after the click handler, so the 2 dp border still counts as part of the touch
    // area.
    Box(
        modifier = modifier
            .background(
                color = planogramItemEmptyColor,
                shape = MaterialTheme.shapes.small
            )
            // Cells of other products only react to long clicks; the rest only to clicks
            .combinedClickable(
                enabled = true,
                onLongClick = {if (item.state == EspacioState.OTHER_PRODUCT){onLongClick(item)}},
                onClick = {if (item.state != EspacioState.OTHER_PRODUCT){onClick(item.espacio)}}
            )
            .padding(2.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // White text appears only on the primary-coloured current-product cell. Other states
            // pass Color.Unspecified, which falls back to the label's own style.
            LabelSmall(
                text = item.espacio.frente.toString(),
                modifier = Modifier.padding(0.dp),
                color = if(item.state == EspacioState.CURRENT_PRODUCT) Color.White else Color.Unspecified,
                fontSize = 0.5.em,
                maxLines = 1
            )
            // Shown under the frente number with the same half-size font, and kept to one line so
            // the cell does not grow.
            LabelSmall(
                text = item.espacio.nivel.toString(),
                modifier = Modifier.padding(0.dp),
                color = if(item.state == EspacioState.CURRENT_PRODUCT) Color.White else Color.Unspecified,
                fontSize = 0.5.em,
                maxLines = 1
            )
        }
    }
}

@ExperimentalFoundationApi
@Preview(showBackground = true)
@Composable
fun PlanogramaCellItemEmptyPreview() {
    SincapTheme {
    }
}

@ExperimentalFoundationApi
@Preview(showBackground = true)
@Composable
fun PlanogramaCellItemCurrentProductPreview() {
    SincapTheme {
    }
}

@ExperimentalFoundationApi
@Preview(showBackground = true)
@Composable
fun PlanogramaCellItemOtherProductPreview() {
    SincapTheme {
    }
}
