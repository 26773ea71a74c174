package com.ixlatix.sincap.ui.components.topappbar

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An entry of the top bar's overflow menu. icon wins over vector (a drawable id); entries are
 * listed by ascending order, and those without one go last in list order.
 */
class ActionItem(
    val name: String,
    val icon: ImageVector? = null,
    @DrawableRes val vector: Int? = null,
    val order: Int = Int.MAX_VALUE,
    val action: () -> Unit,
)
