/*
 * Draws a 15dp square filled with the given color, followed by a 2dp-tall spacer.
 */
package com.ixlatix.sincap.ui.modules.itinerario.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun IndicatorBox(color: Color) {
    Box(
        modifier = Modifier
            .height(15.dp)
            .width(15.dp)
            .background(color)
    )
    // The spacer is sized by height only, so it adds a visible 2dp gap only when the parent stacks
    // children vertically.
    Spacer(modifier = Modifier.height(2.dp))
}
