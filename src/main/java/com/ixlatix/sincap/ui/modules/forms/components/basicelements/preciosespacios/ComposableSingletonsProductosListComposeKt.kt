/*
 * Defines a single composable lambda that is built once with the object and rendered as a
 * lazy-list item, showing a message cut to one line with an ellipsis when too long.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.ixlatix.sincap.ui.components.texts.BodyMedium

object ComposableSingletonsProductosListComposeKt {
    // Empty-state item shown when no producto matches the filter
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        BodyMedium(
            text = "No hay productos que concuerden con el filtro",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
