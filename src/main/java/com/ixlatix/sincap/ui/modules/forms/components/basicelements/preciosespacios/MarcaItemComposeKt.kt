/*
 * Renders one marca as a tappable list row. The row fills the available width and forwards any tap
 * to the caller's callback, with no arguments. The name is shown in medium weight and cut to two
 * lines. AdvancedSpacer follows the row.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixlatix.sincap.forms.models.preciosespacios.Marca
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.BodyMedium

@Composable
fun MarcaItemCompose(marca: Marca, onMarcaClick: () -> Unit) {
    Row(
        modifier = Modifier.clickable { onMarcaClick() }.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        BodyMedium(
            text = marca.nombre, overflow = TextOverflow.Ellipsis, maxLines = 2, fontWeight = FontWeight.Medium
        )
    }
    // Sits outside the Row, so the spacer follows the row in the caller's layout and taps on it do
    // not reach onMarcaClick.
    AdvancedSpacer(true, 0.7f.dp)
}

@Composable
fun MarcaItemComposePreview() {
    // Preview with a sample Marca and a no-op click handler.
    MarcaItemCompose(marca = Marca(1, "Marca 1", false, listOf(1, 2))) {}
}
