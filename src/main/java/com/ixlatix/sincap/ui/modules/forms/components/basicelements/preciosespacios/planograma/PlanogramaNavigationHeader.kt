/*
 * Renders a full-width row for stepping between the doors of a planogram: a left arrow, a centered
 * label and a right arrow. The caller owns the zero-based door index and the total, and changes
 * them through the two callbacks. This composable only reflects those values and never changes
 * them itself. The label adds one to the index, so index 0 of 3 shows "Puerta 1 de 3".
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios.planograma

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ixlatix.sincap.ui.components.texts.TitleMedium
import com.ixlatix.sincap.ui.theme.SincapTheme

/**
 * Navigation header for the planograma with door navigation controls
 */
@Composable
fun PlanogramaNavigationHeaderCompose(
    currentPuerta: Int,
    totalPuertas: Int,
    onPreviousPuerta: () -> Unit,
    onNextPuerta: () -> Unit
) {
    // SpaceBetween pushes the two buttons to the edges, which leaves the label centered between
    // them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Previous door button
        IconButton(
            onClick = onPreviousPuerta,
            enabled = currentPuerta > 0
        ) {
            // The tint repeats the button's enabled test because an explicit tint replaces the
            // button's own disabled coloring. The 0.38 alpha on onSurface gives the dimmed look,
            // so keep the two conditions in step.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = "Previous door",
                tint = if (currentPuerta > 0) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                }
            )
        }

        // Door indicator (center)

        TitleMedium(
            text = "Puerta ${currentPuerta + 1} de $totalPuertas"
            )

        // Next door button
        IconButton(
            onClick = onNextPuerta,
            enabled = currentPuerta < totalPuertas - 1
        ) {
            // Next is enabled only while currentPuerta < totalPuertas - 1. With 3 doors, index 2
            // disables it. With 0 doors, both arrows are disabled.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Next door",
                tint = if (currentPuerta < totalPuertas - 1) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                }
            )
        }
    }
}

/**
 * The preview starts at the first of three doors, so it shows the previous arrow dimmed and the
 * next arrow active.
 */
@Preview
@Composable
fun PlanogramaNavigationHeaderComposePreview() {
    SincapTheme {

        // An index of 0 keeps Previous disabled, while a total of 3 leaves Next enabled.
        PlanogramaNavigationHeaderCompose(
            currentPuerta = 0,
            totalPuertas = 3,
            onPreviousPuerta = {},
            onNextPuerta = {}
        )
    }
}
