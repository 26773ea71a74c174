/*
 * Holds the label, optional working label, optional colours and callback for one bottom action.
 */
package com.ixlatix.sincap.ui.components

import androidx.compose.ui.graphics.Color

class BottomActionItem(
    val text: String,
    val workingText: String? = null,
    val backgroundColor: Color? = null,
    val foregroundColor: Color? = null,
    val callback: () -> Unit,
)
