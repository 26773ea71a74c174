/*
 * Renders one producto as a full-width clickable row showing its descripcion in medium weight, at
 * most two lines with an ellipsis. The two BigDecimal values it carries are not shown.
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
import com.ixlatix.sincap.forms.models.preciosespacios.Producto
import com.ixlatix.sincap.ui.components.AdvancedSpacer
import com.ixlatix.sincap.ui.components.texts.BodyMedium
import java.math.BigDecimal

@Composable
fun ProductoItemCompose(producto: Producto, onProductoClick: () -> Unit) {
    Row(
        modifier = Modifier.clickable { onProductoClick() }.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        BodyMedium(
            text = producto.descripcion, overflow = TextOverflow.Ellipsis, maxLines = 2, fontWeight = FontWeight.Medium
        )
    }
    // Outside the Row, so it is not clickable and is laid out after the row by the parent.
    AdvancedSpacer(true, 0.7f.dp)
}

@Composable
fun ProductoItemComposePreview() {
    // Preview only; the click handler does nothing.
    ProductoItemCompose(producto = Producto(1, "Producto 1", BigDecimal("10.0"), BigDecimal("20.0"))) {}
}
