/*
 * Defines the app's Material 3 shape scale, with rounded corners growing from 4 dp to 28 dp, which
 * SincapTheme passes to MaterialTheme.
 */
package com.ixlatix.sincap.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val shapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(28.dp)
)
