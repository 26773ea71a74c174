/*
 * Renders scheduled delivery addresses as a header showing their count, then a lazily composed
 * list of their names, each followed by a divider. A preview wraps other preview content in
 * SincapTheme.
 */
package com.ixlatix.sincap.ui.modules.agenda.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixlatix.sincap.repositories.agenda.valueobjects.AgendaDireccionEntrega
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.BodyLarge
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

@Composable
fun DireccionesEntregaAgendadasListCompose(direccionesEntrega: List<AgendaDireccionEntrega>){
    /**
     * ## Compose que dibuja la lista de elementos de Agenda.
     * La lista contiene los elementos declarados debajo de la cabecera.
     */
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
        AdvancedSpacer()
        // The count comes from the list size, so three addresses give "Tiendas (3): ", and an
        // empty list gives "Tiendas (0): " above an empty list.
        TitleMedium(text = "Tiendas (${direccionesEntrega.size}): ")
        AdvancedSpacer()
        LazyColumn {
            // No key is given, so items are tracked by position.
            items(direccionesEntrega){
                DireccionesEntregaAgendadasListComposeItem(direccionEntrega = it)
            }
        }
    }
}

/**
 * One scheduled store: its name, then a divider.
 */
@Composable
fun DireccionesEntregaAgendadasListComposeItem(direccionEntrega: AgendaDireccionEntrega) {
    BodyLarge(direccionEntrega.nombre)
    // The 1dp divider with 4dp above and below also follows the last name.
    AdvancedSpacer(dividerHeight = 1.dp, topSpacing = 4.dp, bottomSpacing = 4.dp)
}

/**
 * showBackground draws a background behind the preview.
 */
@Preview(showBackground = true)
@Composable
fun DireccionesEntregaAgendadasListComposePreview(){
    SincapTheme {
        DireccionesEntregaAgendadasListComposePreviewContent()
    }

}
