/*
 * Emits three spacers in the caller's layout: a top gap of topSpacing, a full-width band
 * dividerHeight tall, then a bottom gap of bottomSpacing. The band is filled with the theme's
 * outlineVariant color only when divider is true.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AdvancedSpacer(
    divider: Boolean = true,
    dividerHeight: Dp = 2.dp,
    topSpacing: Dp = 0.dp,
    bottomSpacing: Dp = 0.dp
) {
    if (divider) {
        // Compose spacer with divider
        Spacer(Modifier.height(topSpacing))
        Spacer(
            Modifier
                .height(dividerHeight)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.outlineVariant)
        )
        Spacer(Modifier.height(bottomSpacing))
    } else {
        // Compose spacer with no divider
        Spacer(Modifier.height(topSpacing))
        // Without a divider the band still takes dividerHeight, so with the defaults the total
        // height is 0 + 2 + 0 = 2 dp either way.
        Spacer(
            Modifier
                .height(dividerHeight)
                .fillMaxWidth()
        )
        Spacer(Modifier.height(bottomSpacing))
    }
}
