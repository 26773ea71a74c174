/*
 * Renders a scrolling list of delivery addresses, one row per DireccionEntregaValueObject in the
 * order given, with a status box, the commercial name over the address name, and a 1 dp divider
 * under each row. The composable holds no state of its own. The caller owns the list and receives
 * taps through navigateToDetail.
 */
package com.ixlatix.sincap.ui.modules.itinerario.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.repositories.itinerario.valueobjects.DireccionEntregaValueObject
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import com.ixlatix.sincap.ui.components.texts.TitleMedium

/**
 * The day's stores in list order. The box before each one tells visited (secondary color) from
 * not yet visited (outline color); a tap on a row goes to navigateToDetail.
 */
@Composable
fun ListDireccionesEntregaCompose(
    direccionesEntrega: List<DireccionEntregaValueObject>,
    modifier: Modifier = Modifier,
    navigateToDetail: (DireccionEntregaValueObject) -> Unit
) {
    // LazyColumn composes rows only as they scroll into view, and the caller's modifier sizes it.
    // An empty list draws nothing, with no placeholder text.
    LazyColumn(modifier = modifier) {
        // clickable comes before padding in the chain, so the tap area covers the whole padded row
        // and not just its content.
        items(direccionesEntrega) { direccion ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { navigateToDetail(direccion) }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The box sits in its own Column so that the Row's CenterVertically centres it
                // against the two-line text column.
                Column {
                    // Both colours come from MaterialTheme. Under SincapTheme, secondary is
                    // Teal700 and outline is the light scheme's default, since LightColors does
                    // not set it.
                    IndicatorBox(
                        if (direccion.visitado) MaterialTheme.colorScheme.secondary
                        else MaterialTheme.colorScheme.outline
                    )
                }
                // A fixed 8 dp gap separates the box from the text.
                Spacer(Modifier.width(8.dp))
                Column {
                    // Each text is clipped to one line with an ellipsis, so a long name never
                    // makes one row taller than the others.
                    TitleMedium(
                        text = direccion.nombreComercial,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    BodyMedium(
                        text = direccion.nombreDireccionEntrega,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // The divider is emitted inside the item block, so it follows every row, including the
            // last.
            AdvancedSpacer(dividerHeight = 1.dp)
        }
    }
}
