/*
 * Defines one composable lambda, created once with the object, that a lazy list can emit as an
 * item; its message is kept to a single ellipsized line.
 */
package com.ixlatix.sincap.ui.modules.forms.components.basicelements.preciosespacios

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.ixlatix.sincap.ui.components.texts.BodyMedium

object ComposableSingletonsMarcasListComposeKt {
    // Empty-state item shown when no marca matches the filters
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        BodyMedium(
            text = "No hay marcas, que concuerden con los filtros",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
