/*
 * Holds a tab's label, icon and the composable content it shows.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

class BottomNavigation(
    val text: String, val icon: ImageVector, val compose: @Composable () -> Unit
)
